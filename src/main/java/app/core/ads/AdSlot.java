package app.core.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.Settings2;

/**
 * One place for a full-screen ad (interstitial, rewarded or app-open) over the ad SDK: it loads an ad from its units in
 * their order (the next unit when one does not fill), keeps it until it is shown once, and hands its events on.
 * Nothing loads while ads are off or the app's settings say ad-free (the same setting as proxy-needed).
 */
public class AdSlot {
    public static final int INTERSTITIAL = 0;
    public static final int REWARDED = 1;
    public static final int APP_OPEN = 2;

    /** What a slot tells its owner; each does nothing unless overridden. */
    public interface Events {
        default void onLoaded() {
        }

        default void onFailed() {
        }

        default void onOpened() {
        }

        default void onRewarded() {
        }

        default void onClosed() {
        }
    }

    /**
     * A slot's loads and fields are used on the main thread. Loads called from other threads are
     * posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Events NONE = new Events() {
    };

    private final int kind;
    private List<String> units = new ArrayList<>();
    /**
     * The loaded InterstitialAd, RewardedAd or AppOpenAd, or null when none is ready.
     */
    private Object ad;
    private boolean loading;
    /**
     * The slot still loads when asked while this is set. Owners check hasFailed and decide whether
     * to skip.
     */
    private boolean failed;
    /** Counts releases: the answer of a load made before the last release is dropped. */
    private int generation;

    public AdSlot(int kind, String... units) {
        this.kind = kind;
        // Null and empty units are dropped, e.g. (kind, "a", "", null, "b") keeps [a, b].
        setUnits(Arrays.asList(units));
    }

    /** Whether ads may be loaded or shown: ads are on and the user is not ad-free. */
    static boolean allowed() {
        return AdsSdk.enabled && !Settings2.getInstance().isAdFree();
    }

    public void setUnits(List<String> units) {
        List<String> list = new ArrayList<>();
        if (units != null) {
            for (String unit : units) {
                if (!TextUtils.isEmpty(unit)) {
                    list.add(unit);
                }
            }
        }
        // A new list each time, so the caller's list is neither kept nor changed.
        this.units = list;
    }

    public boolean isRewarded() {
        return kind == REWARDED;
    }

    public boolean isReady() {
        return ad != null;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Whether the last load found no ad in any unit (until a reset or a release). */
    public boolean hasFailed() {
        return failed;
    }

    public void reset() {
        failed = false;
    }

    /** Loads an ad (on the main thread) unless one is ready or loading, there is no unit, or ads are not allowed. */
    public void load(Context context, Events events) {
        // Off the main thread, the call is posted and returns at once. The checks below run later
        // on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> load(context, events));
            return;
        }
        // A load asked for while one is ready or loading is dropped, so its events hear nothing.
        if (ad != null || loading || units.isEmpty() || !allowed()) {
            return;
        }
        loading = true;
        // Uses the application context, not the activity, for the request. The current generation
        // is captured so answers after a release are dropped.
        request(context.getApplicationContext(), 0, generation, events == null ? NONE : events);
    }

    private void request(Context context, int index, int gen, Events events) {
        String unit = units.get(index);
        AdRequest request = new AdRequest.Builder().build();
        if (kind == INTERSTITIAL) {
            InterstitialAd.load(context, unit, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd loaded) {
                    loaded(loaded, gen, events);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    next(context, index, gen, events);
                }
            });
        } else if (kind == REWARDED) {
            RewardedAd.load(context, unit, request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd loaded) {
                    loaded(loaded, gen, events);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    next(context, index, gen, events);
                }
            });
        } else {
            // Any kind other than INTERSTITIAL or REWARDED loads as app-open.
            AppOpenAd.load(context, unit, request, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd loaded) {
                    loaded(loaded, gen, events);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    next(context, index, gen, events);
                }
            });
        }
    }

    private void loaded(Object loaded, int gen, Events events) {
        // The answer belongs to a load made before a release, so the ad is dropped and no event is
        // sent.
        if (gen != generation) {
            return;
        }
        loading = false;
        failed = false;
        ad = loaded;
        events.onLoaded();
    }

    private void next(Context context, int index, int gen, Events events) {
        if (gen != generation) {
            return;
        }
        // For example, with units [a, b], a failing means b is asked. When b also fails, the slot
        // is marked failed and onFailed is sent once.
        if (index + 1 < units.size()) {
            request(context, index + 1, gen, events);
            return;
        }
        loading = false;
        failed = true;
        events.onFailed();
    }

    /** Shows the ready ad, once; false when none is ready or ads are not allowed. */
    public boolean show(Activity activity, Events events) {
        Object shown = ad;
        // An ad loaded before ads were turned off or made ad-free stays ready but is not shown.
        if (shown == null || activity == null || !allowed()) {
            return false;
        }
        // Cleared before showing, so one ad is shown at most once. The next show needs a new load,
        // which this does not start.
        ad = null;
        Events to = events == null ? NONE : events;
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                to.onOpened();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // A show that fails has still used up the ad.
                to.onFailed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                to.onClosed();
            }
        };
        // The content callback is set before show so no event of the show is missed. The reward
        // goes to onRewarded.
        if (shown instanceof RewardedAd) {
            ((RewardedAd) shown).setFullScreenContentCallback(callback);
            ((RewardedAd) shown).show(activity, to::onRewarded);
        } else if (shown instanceof InterstitialAd) {
            ((InterstitialAd) shown).setFullScreenContentCallback(callback);
            ((InterstitialAd) shown).show(activity);
        } else {
            ((AppOpenAd) shown).setFullScreenContentCallback(callback);
            ((AppOpenAd) shown).show(activity);
        }
        return true;
    }

    /** Drops the ready ad, a load under way and a failure. */
    public void release() {
        // Bumping the generation makes the answer of a load under way stale, so a new load may
        // start at once. An ad already on screen still sends its events.
        generation++;
        ad = null;
        loading = false;
        failed = false;
    }
}
