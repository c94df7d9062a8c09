/*
 * Runs each start intent in arrival order on one background HandlerThread. onStartCommand passes
 * the intent to onStart, which wraps the intent and its start id in a Message for ServiceHandler.
 * The handler calls the subclass's onHandleIntent and then stopSelf with that id. The service
 * stops only once the newest start id has been handled.
 */
package com.lanratix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.settings.StringDecoder;

public abstract class IntentServiceEx extends Service {
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;
    private String threadName;
    /**
     * Nothing shown here sets this flag, so it stays false and onStartCommand returns
     * START_NOT_STICKY.
     */
    private boolean redeliver;
    private boolean stopSelfWhenDone = true;

    // Handles queued intents one by one on the service's worker thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            if (stopSelfWhenDone) {
                stopSelf(msg.arg1);
            }
        }
    }

    public IntentServiceEx(String name) {
        threadName = name;
    }

    protected abstract void onHandleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(StringDecoder.decode("") + threadName + StringDecoder.decode(""));
        thread.start();
        serviceLooper = thread.getLooper();
        // The handler is created here, so onStart must not run before onCreate, or serviceHandler
        // is still null.
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the worker thread, and any intents still queued are dropped
        // unhandled.
        serviceLooper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return redeliver ? Service.START_REDELIVER_INTENT : Service.START_NOT_STICKY;
    }
}
