/*
 * register() stores the listener and subscribes one receiver to screen-on, screen-off and
 * idle-mode broadcasts, and unregister() drops that subscription. The listener is set before the
 * receiver is registered, so it is in place when the first broadcast arrives.
 */
package app.speedtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/** Tells its listener when the screen goes on or off and when the device goes idle. */
public class ScreenMonitor {

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onSuspend();
    }

    private final Context context;
    private ScreenListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)
                    && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode()) {
                listener.onSuspend();
            }
        }
    };

    public ScreenMonitor(Context context) {
        this.context = context;
    }

    public void register(ScreenListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    /**
     * This must follow register(): Android throws IllegalArgumentException for a receiver that is
     * not registered. The listener stays referenced after this call.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
