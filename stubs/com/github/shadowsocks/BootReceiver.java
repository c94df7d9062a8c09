package com.github.shadowsocks;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the shadowsocks VPN engine's boot receiver (outside code, not served): when switched on, it starts the
 * tunnel after the device boots.
 */
public class BootReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Core.INSTANCE.startService();
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public void setEnabled(boolean enabled) {
            Application app = Core.INSTANCE.getApp();
            app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
