package app.core.ads;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import lib.vpn.config.AdConfig;

/**
 * The ad config of the remote profile: ad units by key (a unit, or a list of units in the order they are tried), and
 * the app-open ad's units ({@code app_open}) and interval in ms ({@code app_open_interval}), the server chooser's banner
 * unit ({@code banner}).
 */
public class AdRemoteConfig {
    static final String APP_OPEN = "app_open";
    static final String APP_OPEN_INTERVAL = "app_open_interval";
    static final String BANNER = "banner";

    private static final AdRemoteConfig INSTANCE = new AdRemoteConfig();

    /**
     * Volatile, so a config replaced on one thread is seen by readers on others. It is never null.
     */
    private volatile JsonObject config = new JsonObject();

    private AdRemoteConfig() {
    }

    public static AdRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Takes the profile's ad config. */
    public void update(JsonObject adConfig) {
        config = adConfig == null ? new JsonObject() : adConfig;
        // The banner unit is copied out on each update, and is empty when the config has none.
        AdConfig.bannerAdUnitId = getString(BANNER, "");
    }

    public String getString(String key, String def) {
        return getString(config, key, def);
    }

    static String getString(JsonObject object, String key, String def) {
        JsonElement value = object == null ? null : object.get(key);
        // A missing key, JSON null, object or array gives def. Numbers and booleans come back as
        // text, e.g. 5000 gives "5000".
        return value != null && value.isJsonPrimitive() ? value.getAsString() : def;
    }

    /** The units of a key in their order; null when the key is not set. */
    public List<String> getList(String key) {
        JsonElement value = config.get(key);
        // An empty array gives an empty list, not null.
        if (value == null || value.isJsonNull()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                // getAsString throws for an object or JSON null item. Empty items are kept here,
                // and AdSlot.setUnits drops them.
                list.add(item.getAsString());
            }
        } else {
            list.add(value.getAsString());
        }
        return list;
    }
}
