package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.base.model.Status;
import app.core.settings.model.NodeInfo;
import app.settings.model.PlanInfo;
import app.settings.model.RouteInfo;
import lib.app.base.model.Profile;
import lib.core.base.model.Subscription;

/**
 * The app's persistent settings, on SharedPreferences of the application that Sdk hands to init when it is attached.
 * Where the callers read one setting under two names, both names use the same key.
 */
public class Settings2 {
    /**
     * Replaced on each init; null until the first init.
     */
    private static Settings2 instance;

    private final SharedPreferences prefs;

    Settings2(Context context) {
        // One private preferences file, "settings"; every key below lives in it.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Settings2(context);
    }

    public static Settings2 getInstance() {
        return instance;
    }

    // Address of the config server that ConfigClient calls (e.g. "http://127.0.0.1:8080"); empty until set.
    public String getConfigServer() {
        return prefs.getString("config_server", "");
    }

    public void setConfigServer(String address) {
        // apply() updates the in-memory values at once and writes the file in the background.
        prefs.edit().putString("config_server", address).apply();
    }

    // The config server addresses handed to ConfigClient: the config server, or none while it is unset.
    public String[] getDefaultDnsServers() {
        String server = getConfigServer();
        // With no config server yet the array is empty, and every ConfigClient request then
        // answers null without a network call.
        return TextUtils.isEmpty(server) ? new String[0] : new String[]{server};
    }

    public String[] getUserId() {
        // The same list as getDefaultDnsServers.
        return getDefaultDnsServers();
    }

    public List<String> getDefaultNames() {
        return Arrays.asList(getDefaultDnsServers());
    }

    public String getConfigUrl(boolean backup) {
        // backup changes nothing: both answers are the config server.
        return getConfigServer();
    }

    // The server list URLs of the current config
    public String[] getUrls() {
        // null when none were stored.
        return new Gson().fromJson(prefs.getString("urls", null), String[].class);
    }

    public void setUrls(String[] urls) {
        // Storing null removes the key, so getUrls answers null again.
        prefs.edit().putString("urls", urls == null ? null : new Gson().toJson(urls)).apply();
    }

    // The config last fetched from the config server (ConfigClient keeps it here)
    public Profile getProfile() {
        // Gson answers null for the missing key, so this is null until a config is kept.
        return new Gson().fromJson(prefs.getString("config", null), Profile.class);
    }

    public void saveProfile(Profile profile) {
        prefs.edit().putString("config", new Gson().toJson(profile)).apply();
    }

    // The node in use, with its traffic and time so far (WatcherService keeps it up to date)
    public void updateServer(NodeInfo node) {
        prefs.edit().putString("node", new Gson().toJson(node)).apply();
    }

    // The plans that the splash screen and the premium offer show, from the config last fetched (none until then)
    public PlanInfo getVpnConfig() {
        Profile profile = getProfile();
        return profile == null ? null : profile.getVpnConfig();
    }

    // The config server's view of this client's connection
    public void saveStatus(Status status) {
        prefs.edit().putString("status", new Gson().toJson(status)).apply();
    }

    // The server groups last loaded, for when the config server cannot be reached
    public Map<String, List<RouteInfo>> getCachedGroups() {
        // The LinkedHashMap keeps the group order of the stored JSON; null when nothing is stored.
        return new Gson().fromJson(prefs.getString("groups", null),
                new TypeToken<LinkedHashMap<String, List<RouteInfo>>>() {}.getType());
    }

    public void setCachedGroups(Map<String, List<RouteInfo>> groups) {
        prefs.edit().putString("groups", new Gson().toJson(groups)).apply();
    }

    // The nodes that a PC link is not to be on, and the nodes used last, as the config server takes them (none stored: empty)
    public List<NodeInfo> getIgnoredNodes() {
        return nodes("ignored_nodes");
    }

    public List<NodeInfo> getRecentNodes() {
        return nodes("recent_nodes");
    }

    private List<NodeInfo> nodes(String key) {
        List<NodeInfo> nodes = new Gson().fromJson(prefs.getString(key, null), new TypeToken<List<NodeInfo>>() {}.getType());
        // A fresh mutable list when nothing is stored.
        return nodes == null ? new ArrayList<>() : nodes;
    }

    // The signed-in account (null when signed out)
    public Subscription getSubscription() {
        return new Gson().fromJson(prefs.getString("subscription", null), Subscription.class);
    }

    public void saveSubscription(Subscription subscription) {
        // Storing null removes the key, so getSubscription answers null.
        prefs.edit().putString("subscription", subscription == null ? null : new Gson().toJson(subscription)).apply();
    }

    // The account token given at sign-in (null when signed out)
    public String getRemoteDns() {
        return prefs.getString("remote_dns", null);
    }

    public void setRemoteDns(String token) {
        prefs.edit().putString("remote_dns", token).apply();
    }

    public String getCurrentProfileName() {
        // Empty when never set.
        return prefs.getString("profile_name", "");
    }

    // The route mode chosen in the settings
    public void setRemoteAddress(String route) {
        prefs.edit().putString("route", route).apply();
    }

    // Host for the connectivity check; empty means the checker's own
    public String getUserRemark() {
        return prefs.getString("ping_host", "");
    }

    public String getLastError() {
        return prefs.getString("last_error", "");
    }

    // Night mode (the settings switch named verbose log)
    public boolean isVerboseLog() {
        return prefs.getBoolean("night_mode", false);
    }

    public void setVerboseLog(boolean nightMode) {
        prefs.edit().putBoolean("night_mode", nightMode).apply();
    }

    public boolean isNightMode() {
        // Same key as isVerboseLog, so the night mode and its switch always agree.
        return isVerboseLog();
    }

    public void setNightMode(boolean nightMode) {
        setVerboseLog(nightMode);
    }

    // Chooses the alternate (night) logos
    public boolean isPreferIpv6() {
        // Reads the night mode key as well.
        return isVerboseLog();
    }

    // Night mode was set from the system's on the first launch
    public boolean isNightModeConfigured() {
        return prefs.getBoolean("night_mode_configured", false);
    }

    public void setNightModeConfigured(boolean configured) {
        prefs.edit().putBoolean("night_mode_configured", configured).apply();
    }

    public boolean isIpv6Enabled() {
        // Same key as isNightModeConfigured, which setFirstLaunchHandled also writes.
        return isNightModeConfigured();
    }

    public void setFirstLaunchHandled(boolean handled) {
        setNightModeConfigured(handled);
    }

    // No ads for this user
    public boolean isProxyNeeded() {
        return prefs.getBoolean("ad_free", false);
    }

    public boolean isPremium() {
        // These three read the one "ad_free" key, so setAdFree changes all of them.
        return isProxyNeeded();
    }

    public boolean isAdFree() {
        return isProxyNeeded();
    }

    // Set once "remove ads" is bought
    public void setAdFree(boolean adFree) {
        prefs.edit().putBoolean("ad_free", adFree).apply();
    }

    // App-open and splash ads are on
    public boolean isRemoteSyncEnabled() {
        // Defaults to true: on until set otherwise.
        return prefs.getBoolean("app_open_ads", true);
    }

    // The advertising id may be sent to the config server
    public boolean isBypassEnabled() {
        return prefs.getBoolean("send_ad_id", false);
    }

    // The user went to the store to rate the app
    public boolean isDebugEnabled() {
        return prefs.getBoolean("rated", false);
    }

    public void setDebugEnabled(boolean rated) {
        prefs.edit().putBoolean("rated", rated).apply();
    }

    public boolean isAutoUpdate() {
        return prefs.getBoolean("auto_update", false);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        prefs.edit().putBoolean("auto_update", autoUpdate).apply();
    }

    public boolean isConnected() {
        return prefs.getBoolean("connected", false);
    }

    // Whether the engine is connected (the main screen keeps it up to date)
    public void setConnected(boolean connected) {
        prefs.edit().putBoolean("connected", connected).apply();
    }

    public void markFirstRun() {
        prefs.edit().putBoolean("first_run", true).apply();
    }

    // The bottom inset that the main screen's keyboard listener reports, kept for the other screens
    public void setAutoConnect(boolean hasInset) {
        // setAutoConnect and setLocalPort write the keys that hasBottomInset and getBottomInset
        // read.
        prefs.edit().putBoolean("has_bottom_inset", hasInset).apply();
    }

    public void setLocalPort(int inset) {
        prefs.edit().putInt("bottom_inset", inset).apply();
    }

    public boolean hasBottomInset() {
        return prefs.getBoolean("has_bottom_inset", false);
    }

    public int getBottomInset() {
        return prefs.getInt("bottom_inset", 0);
    }

    public int getBottomPadding() {
        // The same value as getBottomInset.
        return getBottomInset();
    }

    // Deletes the engine's config files (they hold the node's credentials) once the connection is up
    public void deleteConfigFiles(Context context) {
        // The files of the no-backup directory. listFiles gives null when the directory cannot be
        // read.
        File[] files = context.getNoBackupFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only ".conf" files are deleted; all others are left.
            if (file.getName().endsWith(".conf")) {
                file.delete();
            }
        }
    }
}
