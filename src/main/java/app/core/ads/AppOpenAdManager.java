package app.core.ads;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * The app-open ad, shown when the app starts (splash) or comes back: at most once per interval of the remote ad
 * config; when it can't show one it loads one for the next time.
 */
public class AppOpenAdManager {
    /**
     * Used when the remote config has no interval: 20000 ms, so at most one ad every 20 seconds.
     */
    private static final long DEFAULT_INTERVAL = 20000;
    private static AppOpenAdManager instance;

    private final AdSlot slot = new AdSlot(AdSlot.APP_OPEN);
    /** When the last app-open ad was shown (elapsed realtime), -1 before the first. */
    private long lastShown = -1;

    private AppOpenAdManager() {
    }

    /**
     * Synchronized, so two threads never make two instances.
     */
    public static synchronized AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    public boolean show(Activity activity) {
        return show(activity, null);
    }

    /** Shows the loaded app-open ad if the interval has passed; else the callback hears that it failed to show. */
    public boolean show(Activity activity, FullScreenContentCallback callback) {
        AdRemoteConfig config = AdRemoteConfig.getInstance();
        // The units are read again on each call, so a change of the remote config applies to the
        // next show.
        slot.setUnits(config.getList(AdRemoteConfig.APP_OPEN));
        // Parsed as a double and then truncated, so "20000.0" gives 20000 ms, the same unit as
        // elapsed realtime.
        long interval = (long) Double.parseDouble(config.getString(AdRemoteConfig.APP_OPEN_INTERVAL,
                String.valueOf(DEFAULT_INTERVAL)));
        // Elapsed realtime does not move when the user changes the wall clock.
        long now = SystemClock.elapsedRealtime();
        // A lastShown below 0 lets the first ad through at once. The interval is checked first, so
        // while it runs slot.show is never called and the loaded ad is kept.
        if ((lastShown < 0 || now - lastShown >= interval) && slot.show(activity, new AdSlot.Events() {
            @Override
            public void onOpened() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The app-open ad failed to show."));
                }
            }

            @Override
            public void onClosed() {
                // Loads the next ad as soon as this one is closed.
                slot.load(activity, null);
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        })) {
            // Only a shown ad starts the interval; a failed show leaves lastShown as it was.
            lastShown = now;
            return true;
        }
        // Not shown, because it was too soon or nothing was loaded: one is loaded for the next
        // call.
        slot.load(activity, null);
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "No app-open ad to show."));
        }
        return false;
    }

    public void release() {
        slot.release();
    }
}
