package lib.vpn.core.tracking;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.settings.analytics.Analytics;

/** Counts the user's connect requests (kept in the app's preferences) and reports each to analytics. */
public final class ConnectionTracker {

    private ConnectionTracker() {
    }

    public static void onConnectRequested(Application app) {
        // Private file "connection_tracker"; the count starts from 0, so the first request stores
        // 1.
        SharedPreferences prefs = app.getSharedPreferences("connection_tracker", Context.MODE_PRIVATE);
        // apply() writes in the background, but readers in this process see the new values at
        // once.
        prefs.edit()
                .putInt("requests", prefs.getInt("requests", 0) + 1)
                .putLong("last_request", System.currentTimeMillis())
                .apply();
        Analytics.getInstance().logEvent("connect_requested");
    }
}
