package app.settings.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * The app's event log. The analytics service behind it is a plain stand-in: each event is written to the log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle params) {
        // String.valueOf lets a null name print as "null" instead of throwing.
        StringBuilder event = new StringBuilder(String.valueOf(name));
        if (params != null) {
            for (String key : params.keySet()) {
                // Each parameter is appended as " key=value"; a null value prints as "null".
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, event.toString());
    }
}
