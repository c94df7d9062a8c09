package com.github.shadowsocks.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shadowsocks VPN engine's profile manager (outside code, not served): reads and updates the
 * profiles of {@link PrivateDatabase}.
 */
public final class ProfileManager {

    public static final ProfileManager INSTANCE = new ProfileManager();

    private ProfileManager() {
    }

    /** All profiles. */
    public List<Profile> i() throws IOException {
        List<Profile> profiles = new ArrayList<>();
        try (Cursor cursor = PrivateDatabase.Companion.db().query("Profile", null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                profiles.add(Profile.read(cursor));
            }
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
        return profiles;
    }

    /** The profile with this id, or null. */
    public Profile k(long id) {
        try (Cursor cursor = PrivateDatabase.Companion.db().query("Profile", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? Profile.read(cursor) : null;
        }
    }

    /** Stores the profile's fields; throws when no profile has its id. */
    public void o(Profile profile) throws SQLException {
        int rows;
        try {
            rows = PrivateDatabase.Companion.db().update("Profile", profile.values(), "id = ?",
                    new String[]{String.valueOf(profile.getId())});
        } catch (SQLiteException e) {
            throw new SQLException(e);
        }
        if (rows == 0) {
            throw new SQLException("No profile " + profile.getId());
        }
    }
}
