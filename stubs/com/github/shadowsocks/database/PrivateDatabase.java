package com.github.shadowsocks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the shadowsocks VPN engine's private database (outside code, not served): profiles and typed
 * key/value pairs in SQLite through Android's own API.
 */
public final class PrivateDatabase extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion();

    private PrivateDatabase(Context context) {
        super(context, "private.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Profile (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT, password TEXT,"
                + " plugin TEXT, route TEXT, individual TEXT, bypass INTEGER, proxyApps INTEGER, tx INTEGER, rx INTEGER)");
        db.execSQL("CREATE TABLE KeyValuePair (key TEXT PRIMARY KEY, valueType INTEGER, value TEXT)");
    }

    /**
     * Does nothing here; the engine's Room database migrates its tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class Companion {

        private PrivateDatabase instance;

        private Companion() {
        }

        /** Opens the database of this context, in place of the one open before. */
        public synchronized void open(Context context) {
            if (instance != null) {
                instance.close();
            }
            instance = new PrivateDatabase(context);
        }

        synchronized SQLiteDatabase db() {
            return instance.getWritableDatabase();
        }

        public KeyValuePair.Dao b() {
            return new KeyValuePair.Dao(db());
        }

        public Profile.Dao c() {
            return new Profile.Dao(db());
        }
    }
}
