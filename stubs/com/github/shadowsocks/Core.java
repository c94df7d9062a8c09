package com.github.shadowsocks;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import java.sql.SQLException;

import kotlin.Pair;

/**
 * Stand-in for the shadowsocks VPN engine's core (outside code, not served). It keeps the application, the profile
 * switched to and the tunnel's state; there is no tunnel: start, reload and stop walk the state through Connecting,
 * Connected, Stopping and Stopped and tell the connected {@link ShadowsocksConnection}s. The traffic reported while
 * connected is the app's own (android.net.TrafficStats), added to the profile's totals on stop.
 */
public final class Core {

    public static final Core INSTANCE = new Core();

    private static final String KEY_PROFILE_ID = "profileId";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application app;
    private BaseService.State state = BaseService.State.Idle;
    private Profile profile;
    private TrafficStats traffic = new TrafficStats();
    private long txBase;
    private long rxBase;
    private long lastTime;

    private final Runnable trafficTick = new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.elapsedRealtime();
            long tx = Math.max(0, android.net.TrafficStats.getUidTxBytes(Process.myUid()) - txBase);
            long rx = Math.max(0, android.net.TrafficStats.getUidRxBytes(Process.myUid()) - rxBase);
            TrafficStats stats = new TrafficStats();
            stats.setTxRate((tx - traffic.getTxTotal()) * 1000 / Math.max(1, time - lastTime));
            stats.setRxRate((rx - traffic.getRxTotal()) * 1000 / Math.max(1, time - lastTime));
            stats.setTxTotal(tx);
            stats.setRxTotal(rx);
            traffic = stats;
            lastTime = time;
            handler.postDelayed(this, 1000);
        }
    };

    private Core() {
    }

    /** Gives the engine the application; opens its database. */
    public void init(Application app) {
        this.app = app;
        PrivateDatabase.Companion.open(app);
    }

    public Application getApp() {
        return app;
    }

    /** The profile switched to, or null. */
    public Pair<Profile, Profile> getCurrentProfile() {
        KeyValuePair id = PrivateDatabase.Companion.b().c(KEY_PROFILE_ID);
        Profile current = id == null ? null : ProfileManager.INSTANCE.k(Long.parseLong(id.e()));
        // The second of the pair is always null here; the engine gives the profile's UDP fallback
        // there, if it has one.
        return current == null ? null : new Pair<>(current, null);
    }

    public void switchProfile(long profileId) {
        PrivateDatabase.Companion.b().d(new KeyValuePair(KEY_PROFILE_ID).k(String.valueOf(profileId)));
    }

    /** Starts the tunnel with the profile switched to. */
    public void startService() {
        Pair<Profile, Profile> current = getCurrentProfile();
        if (current == null) {
            setState(BaseService.State.Stopped);
            return;
        }
        profile = current.getFirst();
        setState(BaseService.State.Connecting);
        handler.post(() -> {
            if (state == BaseService.State.Connecting) {
                txBase = Math.max(0, android.net.TrafficStats.getUidTxBytes(Process.myUid()));
                rxBase = Math.max(0, android.net.TrafficStats.getUidRxBytes(Process.myUid()));
                lastTime = SystemClock.elapsedRealtime();
                traffic = new TrafficStats();
                setState(BaseService.State.Connected);
                handler.postDelayed(trafficTick, 1000);
            }
        });
    }

    /** Restarts the tunnel with the profile switched to. */
    public void reloadService() {
        if (state.getCanStop()) {
            halt();
        }
        startService();
    }

    public void stopService() {
        if (state.getCanStop()) {
            halt();
            setState(BaseService.State.Stopped);
        }
    }

    /** Ends the session: Stopping, and its traffic added to the profile's totals. */
    private void halt() {
        handler.removeCallbacks(trafficTick);
        setState(BaseService.State.Stopping);
        Profile stored = ProfileManager.INSTANCE.k(profile.getId());
        if (stored != null) {
            stored.setTx(stored.getTx() + traffic.getTxTotal());
            stored.setRx(stored.getRx() + traffic.getRxTotal());
            try {
                ProfileManager.INSTANCE.o(stored);
                ShadowsocksConnection.trafficPersisted(stored.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        traffic = new TrafficStats();
    }

    public BaseService.State getState() {
        return state;
    }

    public TrafficStats getTraffic() {
        return traffic;
    }

    public long getProfileId() {
        return profile == null ? 0 : profile.getId();
    }

    private void setState(BaseService.State state) {
        this.state = state;
        ShadowsocksConnection.stateChanged(state, profile == null ? null : profile.getName());
    }
}
