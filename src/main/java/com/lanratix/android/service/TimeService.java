package com.lanratix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;

import app.settings.StringDecoder;
import lib.vpn.core.tracking.ConnectionTracker;

/**
 * Keeps at most one pending timer on the thread that created the service. Each start intent
 * replaces the timer with a task that runs at the requested wall-clock time. The task calls
 * Core.stopService, reports a connect request to ConnectionTracker and stores false under a
 * private preference key.
 */
public class TimeService extends Service {
    private static final String EXTRA_TIME = StringDecoder.decode("");
    private long scheduledTime = System.currentTimeMillis();
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, and the
     * posted task runs on that thread.
     */
    private Handler handler = new Handler();

    public static Intent createIntent(Context context, long time) {
        Intent intent = new Intent(context, TimeService.class);
        intent.putExtra(EXTRA_TIME, time);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // If the extra is missing, the default is the current time, so the task runs almost
            // immediately.
            scheduledTime = intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis());
            handler.removeCallbacksAndMessages(null);
            handler.postAtTime(() -> {
                Core.INSTANCE.stopService();
                ConnectionTracker.onConnectRequested(Core.INSTANCE.getApp());
                DataStore.INSTANCE.getPrivateStore().putBoolean(StringDecoder.decode(""), false);
            }, SystemClock.uptimeMillis() + scheduledTime - System.currentTimeMillis());
        }
        // After the system restarts a sticky service with a null intent, no timer is scheduled.
        return START_STICKY;
    }
}
