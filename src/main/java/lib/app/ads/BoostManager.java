package lib.app.ads;

import android.app.Activity;

import app.core.ads.AdSlot;

/**
 * The tabbed main screen's boost over the ad SDK: a rewarded ad turns the boost on; an interstitial stands in when no
 * rewarded ad is ready. A boost asked for before its ad has loaded is shown once it loads, unless it is stopped first.
 */
public class BoostManager {

    public interface Listener {
        void onBoostOn();

        void onBoostStarted();

        void onBoostOff();

        void onInterstitialAdOpened();
    }

    private final Activity activity;
    private final AdSlot rewarded;
    private final AdSlot interstitial;
    private Listener listener;
    /**
     * requested means a boost was asked for and not yet shown. paused holds a load that finishes
     * while the host is paused until resume().
     */
    private boolean requested;
    private boolean paused;

    /** An interstitial and a rewarded unit, then one of each tried when those do not fill. */
    public BoostManager(Activity activity, String interstitialId, String rewardedId, String interstitialId2,
                        String rewardedId2) {
        this.activity = activity;
        interstitial = new AdSlot(AdSlot.INTERSTITIAL, interstitialId, interstitialId2);
        rewarded = new AdSlot(AdSlot.REWARDED, rewardedId, rewardedId2);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void prepare() {
        rewarded.load(activity, new AdSlot.Events() {
            @Override
            public void onLoaded() {
                // A load that finishes with no pending request, or while paused, only readies the
                // ad.
                if (requested && !paused) {
                    showBoost();
                }
            }
        });
        interstitial.load(activity, null);
    }

    public boolean isReady() {
        return rewarded.isReady();
    }

    /** Shows the boost's rewarded ad, or else an interstitial. */
    public void showBoost() {
        // Cleared before showing, so a later onLoaded does not show the boost again.
        requested = false;
        boolean shown = rewarded.show(activity, new AdSlot.Events() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onBoostStarted();
                }
            }

            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onBoostOn();
                }
            }

            @Override
            public void onClosed() {
                // Loads the next ads once this one closes, the interstitial included.
                prepare();
            }
        });
        // Used when no rewarded ad could be shown. Whether the interstitial shows is not checked.
        if (!shown) {
            interstitial.show(activity, new AdSlot.Events() {
                @Override
                public void onOpened() {
                    if (listener != null) {
                        listener.onInterstitialAdOpened();
                    }
                }

                @Override
                public void onClosed() {
                    prepare();
                }
            });
        }
    }

    /** Asks for the boost: it is shown as soon as its ad has loaded. */
    public void requestBoost() {
        requested = true;
        prepare();
    }

    /** Stops waiting for a boost asked for: the boost stays off. */
    public void stopBoost() {
        // onBoostOff is called only if a boost was pending.
        if (requested) {
            requested = false;
            if (listener != null) {
                listener.onBoostOff();
            }
        }
    }

    /** Forgets a boost asked for. */
    public void cancel() {
        // Unlike stopBoost, tells the listener nothing.
        requested = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // If the rewarded ad is not ready yet, the pending request waits for its onLoaded.
        if (requested && isReady()) {
            showBoost();
        }
    }

    public void destroy() {
        rewarded.release();
        interstitial.release();
        requested = false;
        // With the listener gone, the ad callbacks' null checks keep later events from reaching
        // it.
        listener = null;
    }
}
