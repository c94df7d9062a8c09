/*
 * The single instance is created eagerly. start posts its work to a main-thread handler, so the
 * connection is created and connected only on the main thread. The null check turns every later
 * start into a no-op. The bandwidth timeout asks the engine for traffic reports at that period;
 * trafficUpdated logs them, and the other callbacks are ignored. The application context from Core
 * is used, so watching does not depend on any activity.
 */
package lib.base.util.monitor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;

/** Watches the engine's traffic (when the config asks for it): each second's rates and totals go to the log. */
public final class TrafficMonitor implements ShadowsocksConnection.Callback {
    private static final String TAG = "TrafficMonitor";
    private static final TrafficMonitor instance = new TrafficMonitor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShadowsocksConnection connection;

    private TrafficMonitor() {
    }

    public static TrafficMonitor getInstance() {
        return instance;
    }

    /** Starts watching, once; callable from any thread. */
    public void start() {
        // Posting serializes the null check and creation on the main thread, so calls from several
        // threads cannot create two connections.
        handler.post(() -> {
            if (connection == null) {
                connection = new ShadowsocksConnection(handler, true);
                // Set before connect, at 1000 ms, which gives the per-second reports.
                connection.setBandwidthTimeout(1000L);
                connection.connect(Core.INSTANCE.getApp(), this);
            }
        });
    }

    @Override
    public void trafficUpdated(long profileId, TrafficStats stats) {
        // Rates are logged in bytes per second and totals in bytes, as taken from TrafficStats.
        Log.i(TAG, "profile " + profileId + ": up " + stats.getTxRate() + " B/s (" + stats.getTxTotal() + " B), down "
                + stats.getRxRate() + " B/s (" + stats.getRxTotal() + " B)");
    }

    @Override
    public void stateChanged(BaseService.State state, String profileName, String msg) {
    }

    @Override
    public void trafficPersisted(long profileId) {
    }

    @Override
    public void onServiceConnected(IShadowsocksService service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onBinderDied() {
    }
}
