package com.github.shadowsocks.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

/**
 * Stand-in for the shadowsocks VPN engine's server profile (outside code, not served): the fields its callers read and
 * write, stored in {@link PrivateDatabase}; also read from and written to JSON by Gson under these field names.
 */
public class Profile implements Serializable {

    /**
     * Only these fields are kept; the engine's profile also has the remote port and the cipher,
     * among others.
     */
    private long id;
    private String name = "";
    private String host = "";
    private String password = "";
    private String plugin;
    private String route = "";
    private String individual = "";
    private boolean bypass;
    private boolean proxyApps;
    private long tx;
    private long rx;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlugin() {
        return plugin;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getIndividual() {
        return individual;
    }

    public void setIndividual(String individual) {
        this.individual = individual;
    }

    public boolean getBypass() {
        return bypass;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public boolean getProxyApps() {
        return proxyApps;
    }

    public void setProxyApps(boolean proxyApps) {
        this.proxyApps = proxyApps;
    }

    public long getTx() {
        return tx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public long getRx() {
        return rx;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("host", host);
        values.put("password", password);
        values.put("plugin", plugin);
        values.put("route", route);
        values.put("individual", individual);
        values.put("bypass", bypass);
        values.put("proxyApps", proxyApps);
        values.put("tx", tx);
        values.put("rx", rx);
        return values;
    }

    /** The profile in the cursor's row (all columns of table Profile, in their order). */
    static Profile read(Cursor cursor) {
        Profile profile = new Profile();
        profile.id = cursor.getLong(0);
        profile.name = cursor.getString(1);
        profile.host = cursor.getString(2);
        profile.password = cursor.getString(3);
        profile.plugin = cursor.getString(4);
        profile.route = cursor.getString(5);
        profile.individual = cursor.getString(6);
        profile.bypass = cursor.getInt(7) != 0;
        profile.proxyApps = cursor.getInt(8) != 0;
        profile.tx = cursor.getLong(9);
        profile.rx = cursor.getLong(10);
        return profile;
    }

    public static final class Dao {

        private final SQLiteDatabase db;

        Dao(SQLiteDatabase db) {
            this.db = db;
        }

        /** Adds the profile, under its own id when it has one; throws when that id is taken. */
        public void c(Profile profile) {
            ContentValues values = profile.values();
            if (profile.id != 0) {
                values.put("id", profile.id);
            }
            profile.id = db.insertOrThrow("Profile", null, values);
        }
    }
}
