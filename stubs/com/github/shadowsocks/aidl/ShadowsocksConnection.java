package com.github.shadowsocks.aidl;

import android.content.Context;
import android.os.Handler;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the shadowsocks VPN engine's service connection (outside code, not served): while connected, the
 * callback hears the engine's state changes, gets the service binder and, every bandwidth timeout, the traffic, each
 * on the handler given.
 */
public class ShadowsocksConnection {

    private static final List<ShadowsocksConnection> connections = new CopyOnWriteArrayList<>();

    private final Handler handler;
    private Callback callback;
    private long bandwidthTimeout;

    private final Runnable trafficPoll = new Runnable() {
        @Override
        public void run() {
            if (callback != null && Core.INSTANCE.getState() == BaseService.State.Connected) {
                callback.trafficUpdated(Core.INSTANCE.getProfileId(), Core.INSTANCE.getTraffic());
            }
            handler.postDelayed(this, bandwidthTimeout);
        }
    };

    /**
     * listenForDeath is ignored, and onBinderDied and onServiceDisconnected are never called,
     * unlike the engine's bound service.
     */
    public ShadowsocksConnection(Handler handler, boolean listenForDeath) {
        this.handler = handler;
    }

    public void setBandwidthTimeout(long timeout) {
        bandwidthTimeout = timeout;
        handler.removeCallbacks(trafficPoll);
        if (timeout > 0 && callback != null) {
            handler.postDelayed(trafficPoll, timeout);
        }
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        connections.add(this);
        handler.post(() -> callback.onServiceConnected(() -> Core.INSTANCE.getState().ordinal()));
        setBandwidthTimeout(bandwidthTimeout);
    }

    public void disconnect(Context context) {
        connections.remove(this);
        handler.removeCallbacks(trafficPoll);
        callback = null;
    }

    /** Tells every connected callback of the engine's new state. */
    public static void stateChanged(BaseService.State state, String profileName) {
        for (ShadowsocksConnection connection : connections) {
            Callback callback = connection.callback;
            // msg is always null here, where the engine can pass an error message.
            connection.handler.post(() -> callback.stateChanged(state, profileName, null));
        }
    }

    /** Tells every connected callback that a profile's traffic was added to its totals. */
    public static void trafficPersisted(long profileId) {
        for (ShadowsocksConnection connection : connections) {
            Callback callback = connection.callback;
            connection.handler.post(() -> callback.trafficPersisted(profileId));
        }
    }

    public interface Callback {

        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }
}
