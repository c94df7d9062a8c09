package com.github.shadowsocks.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the shadowsocks VPN engine's typed key/value pair (outside code, not served): a boolean, a number or a
 * string under a key; a getter of another type than the one stored gives null.
 */
public class KeyValuePair {

    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_STRING = 3;

    private final String key;
    private int valueType;
    private String value;

    public KeyValuePair(String key) {
        this.key = key;
    }

    public Boolean a() {
        return valueType == TYPE_BOOLEAN ? Boolean.valueOf(value) : null;
    }

    public Long b() {
        return valueType == TYPE_LONG ? Long.valueOf(value) : null;
    }

    public String e() {
        return valueType == TYPE_STRING ? value : null;
    }

    public KeyValuePair i(int value) {
        return put(TYPE_LONG, String.valueOf(value));
    }

    public KeyValuePair k(String value) {
        return put(TYPE_STRING, value);
    }

    public KeyValuePair m(boolean value) {
        return put(TYPE_BOOLEAN, String.valueOf(value));
    }

    private KeyValuePair put(int valueType, String value) {
        this.valueType = valueType;
        this.value = value;
        return this;
    }

    public static final class Dao {

        private final SQLiteDatabase db;

        Dao(SQLiteDatabase db) {
            this.db = db;
        }

        /** The pair under this key, or null. */
        public KeyValuePair c(String key) {
            try (Cursor cursor = db.query("KeyValuePair", new String[]{"valueType", "value"}, "key = ?",
                    new String[]{key}, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return new KeyValuePair(key).put(cursor.getInt(0), cursor.getString(1));
            }
        }

        /** Stores the pair, in place of one under the same key. */
        public long d(KeyValuePair pair) {
            ContentValues values = new ContentValues();
            values.put("key", pair.key);
            values.put("valueType", pair.valueType);
            values.put("value", pair.value);
            return db.insertWithOnConflict("KeyValuePair", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
