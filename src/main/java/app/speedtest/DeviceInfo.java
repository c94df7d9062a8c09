package app.speedtest;

import android.content.Context;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;

/** What the app reads about the device itself. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** When the device last started, in milliseconds since the epoch. */
    public static long getBootTimeMillis() {
        // Wall clock minus time since boot, e.g. 1,000,000 − 400,000 = 600,000; it shifts if the
        // clock is changed.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /** The system setting "adb enabled": 1 when USB debugging is on, else 0. */
    public static int readSystemSettingInt(Context context) {
        // Returns 0 where the setting is not present.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
    }

    /** The battery's charge in percent. */
    public static int getBatteryCapacity(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // 0 when the battery service is missing.
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
