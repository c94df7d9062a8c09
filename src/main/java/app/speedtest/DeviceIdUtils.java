package app.speedtest;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    /** The device's ANDROID_ID (per app signing key and user), "" where the system has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get "" rather than null, so they need no null check.
        return id == null ? "" : id;
    }
}
