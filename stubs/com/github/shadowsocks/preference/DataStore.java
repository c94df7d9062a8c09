/*
 * Reads and writes settings as typed key/value pairs of the private database, falling back to
 * fixed defaults when a key is absent or holds another type.
 */
package com.github.shadowsocks.preference;

import androidx.preference.PreferenceDataStore;

import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.database.PrivateDatabase;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Stand-in for the shadowsocks VPN engine's settings store (outside code, not served): its settings are key/value
 * pairs of {@link PrivateDatabase}, which also back the preference screens.
 */
public final class DataStore {

    public static final DataStore INSTANCE = new DataStore();

    private static final String KEY_PLUGIN = "plugin";
    private static final String KEY_PORT_PROXY = "portProxy";
    private static final String KEY_PROXY_APPS = "isProxyApps";
    private static final String KEY_SERVICE_MODE = "serviceMode";
    private static final String KEY_TCP_FASTOPEN = "tcp_fastopen";
    private static final String KEY_DIRTY = "profileDirty";
    private static final String KEY_INDIVIDUAL = "individual";

    private final Store store = new Store();

    private DataStore() {
    }

    public void setPlugin(String plugin) {
        store.putString(KEY_PLUGIN, plugin);
    }

    public int getPortProxy() {
        return store.getInt(KEY_PORT_PROXY, 1080);
    }

    public PreferenceDataStore getPublicStore() {
        // Returns the same store as getPrivateStore, unlike the shadowsocks engine, whose public
        // settings sit in a database of their own.
        return store;
    }

    /** The engine's local SOCKS address. */
    public SocketAddress getProxyAddress() {
        return new InetSocketAddress("127.0.0.1", getPortProxy());
    }

    public boolean getProxyApps() {
        return store.getBoolean(KEY_PROXY_APPS, false);
    }

    public void setProxyApps(boolean proxyApps) {
        store.putBoolean(KEY_PROXY_APPS, proxyApps);
    }

    /** The packages of the per-app proxy, one a line. */
    public String getIndividual() {
        return store.getString(KEY_INDIVIDUAL, "");
    }

    public void setIndividual(String packages) {
        store.putString(KEY_INDIVIDUAL, packages);
    }

    public PreferenceDataStore getPrivateStore() {
        return store;
    }

    public String getServiceMode() {
        return store.getString(KEY_SERVICE_MODE, "vpn");
    }

    public boolean getTcpFastOpen() {
        return store.getBoolean(KEY_TCP_FASTOPEN, false);
    }

    /** Writes the global settings with their current values, so that the preference screens show them. */
    public void initGlobal() {
        store.putInt(KEY_PORT_PROXY, getPortProxy());
        store.putString(KEY_SERVICE_MODE, getServiceMode());
        store.putBoolean(KEY_TCP_FASTOPEN, getTcpFastOpen());
    }

    public void setDirty(boolean dirty) {
        store.putBoolean(KEY_DIRTY, dirty);
    }

    /** Preferences kept as key/value pairs. */
    static final class Store extends PreferenceDataStore {

        private KeyValuePair get(String key) {
            return PrivateDatabase.Companion.b().c(key);
        }

        @Override
        public void putString(String key, String value) {
            PrivateDatabase.Companion.b().d(new KeyValuePair(key).k(value));
        }

        @Override
        public String getString(String key, String defValue) {
            KeyValuePair pair = get(key);
            return pair == null || pair.e() == null ? defValue : pair.e();
        }

        @Override
        public void putInt(String key, int value) {
            PrivateDatabase.Companion.b().d(new KeyValuePair(key).i(value));
        }

        @Override
        public int getInt(String key, int defValue) {
            KeyValuePair pair = get(key);
            return pair == null || pair.b() == null ? defValue : pair.b().intValue();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            PrivateDatabase.Companion.b().d(new KeyValuePair(key).m(value));
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            KeyValuePair pair = get(key);
            return pair == null || pair.a() == null ? defValue : pair.a();
        }
    }
}
