/*
 * Gson fills this object by field name, and no constructor sets anything. So a field missing from
 * the JSON keeps its Java default: false, 0 or null. ips is the only field with a setter; the rest
 * are read through getters. Getters return the stored array, list and JSON objects as they are, so
 * changing a returned object changes this Profile. hasDownloadUrl is the only getter that derives
 * a value instead of returning a field.
 */
package lib.app.base.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.settings.model.PlanInfo;

import java.util.List;

/**
 * The app's config from the config server (ConfigClient.fetchConfig), read and written by Gson under these field names:
 * its server list, the switches of its screens and services, the update offer and the ads' settings.
 */
public class Profile {

    /**
     * The fields are package-private with no setters apart from setIps, so outside this package
     * only Gson's reflection fills them.
     */
    String[] ips;
    String ip;
    boolean hidePassword;
    boolean loveMode;
    boolean onlineNode;
    boolean wifiNode;
    boolean fileNode;
    boolean nodeInfo;
    boolean remoteList;
    boolean localOnly;
    boolean onlineConfig;
    boolean shuffle;
    boolean syncEnabled;
    boolean firstRun;
    boolean monitor;
    boolean disabled;
    long refreshInterval;
    long timeout;
    String proxy;
    String nodeKey;
    String nodeSecret;
    boolean update;
    boolean forceUpdate;
    int versionCode;
    String updateMessage;
    String downloadUrl;
    String helpUrl;
    boolean ratingEnabled;
    long ratingDelay;
    long pingInterval;
    int failThreshold;
    long retryInterval;
    long statsInterval;
    int maxUploads;
    boolean featureAvailable;
    boolean loginAvailable;
    long splashDelay;
    boolean adsEnabled;
    String adsId;
    /**
     * Kept as raw JsonObject trees, so their inner shape is checked only by whatever reads them.
     */
    JsonObject adConfig;
    JsonObject fallbackAdConfig;
    /**
     * Null when the JSON has no such key, not an empty list.
     */
    List<String> adOrder;
    boolean customAdsEnabled;
    boolean removeAdsEnabled;
    int maxAdCount;
    long adInterval;
    /**
     * ConnectFragment.showPremiumDialog shows nothing when this is null or its items are null.
     */
    PlanInfo vpnConfig;

    public String[] getIps() {
        return ips;
    }

    public void setIps(String[] ips) {
        // The array is stored as given, not copied.
        this.ips = ips;
    }

    public String getIp() {
        return ip;
    }

    public boolean isHidePassword() {
        return hidePassword;
    }

    public boolean isLoveMode() {
        return loveMode;
    }

    public boolean isOnlineNode() {
        return onlineNode;
    }

    public boolean useWifiNode() {
        return wifiNode;
    }

    public boolean useFileNode() {
        return fileNode;
    }

    public boolean useNodeInfo() {
        return nodeInfo;
    }

    public boolean isRemoteList() {
        return remoteList;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public boolean isOnlineConfig() {
        return onlineConfig;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean shouldMonitor() {
        return monitor;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getProxy() {
        return proxy;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public String getNodeSecret() {
        return nodeSecret;
    }

    public boolean hasUpdate() {
        return update;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean hasDownloadUrl() {
        // TextUtils.isEmpty is true for both null and "", so either counts as having no URL. A
        // blank " " still counts as a URL.
        return !TextUtils.isEmpty(downloadUrl);
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public long getRatingDelay() {
        return ratingDelay;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public int getFailThreshold() {
        return failThreshold;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public long getStatsInterval() {
        return statsInterval;
    }

    public int getMaxUploads() {
        return maxUploads;
    }

    public boolean isFeatureAvailable() {
        return featureAvailable;
    }

    public boolean isLoginAvailable() {
        return loginAvailable;
    }

    public long getSplashDelay() {
        return splashDelay;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public String getAdsId() {
        return adsId;
    }

    public JsonObject getAdConfig() {
        return adConfig;
    }

    public JsonObject getFallbackAdConfig() {
        return fallbackAdConfig;
    }

    public List<String> getAdOrder() {
        return adOrder;
    }

    public boolean isCustomAdsEnabled() {
        return customAdsEnabled;
    }

    public boolean isRemoveAdsEnabled() {
        return removeAdsEnabled;
    }

    public int getMaxAdCount() {
        return maxAdCount;
    }

    public long getAdInterval() {
        return adInterval;
    }

    // The premium plans on offer
    public PlanInfo getVpnConfig() {
        return vpnConfig;
    }
}
