package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import app.core.ads.AdSlot;

/**
 * The splash screen's ad over the ad SDK: a full-screen interstitial, loaded when the splash is made and shown when the
 * splash asks (or as soon as it loads after that). The listener hears closed also when there is no ad to show, so that
 * the splash goes on.
 */
public class SplashAd {

    public static class Listener {
        public void onAdLoaded() {
        }

        /** Not called: the stand-in ad is never clicked. */
        public void onAdClicked() {
        }

        public void onAdClosed() {
        }

        public void onInterstitialAdOpened() {
        }
    }

    private final AdSlot slot;
    private Activity showOn;
    /**
     * Taken and cleared before each hand-off, so a load's failure and a shown ad cannot both reach
     * the same listener.
     */
    private Listener listener;

    /** The units, tried in this order. */
    public SplashAd(Activity activity, String unit1, String unit2, String unit3, String unit4) {
        slot = new AdSlot(AdSlot.INTERSTITIAL, unit1, unit2, unit3, unit4);
        slot.load(activity, new AdSlot.Events() {
            @Override
            public void onLoaded() {
                // The listener is checked first because showOn is also null until show(). A load
                // that lands before show() only leaves the ad ready for it.
                if (listener != null && !showOn.isFinishing()) {
                    listener.onAdLoaded();
                    present();
                }
            }

            @Override
            public void onFailed() {
                Listener to = listener;
                listener = null;
                if (to != null) {
                    to.onAdClosed();
                }
            }
        });
    }

    /** Shows the ad on the activity; it is full-screen, so the container is not used. */
    public void show(Activity activity, ViewGroup container, Listener listener) {
        this.showOn = activity;
        this.listener = listener;
        // When an ad is ready, it is shown now. When a load is under way, onLoaded shows it.
        // Otherwise (the load failed, or nothing could load) the splash hears closed at once so it
        // goes on.
        if (slot.isReady()) {
            present();
        } else if (!slot.isLoading()) {
            listener.onAdClosed();
        }
    }

    private void present() {
        Listener to = listener;
        listener = null;
        slot.show(showOn, new AdSlot.Events() {
            @Override
            public void onOpened() {
                to.onInterstitialAdOpened();
            }

            @Override
            public void onFailed() {
                to.onAdClosed();
            }

            @Override
            public void onClosed() {
                to.onAdClosed();
            }
        });
    }

    public void destroy() {
        slot.release();
        listener = null;
    }
}
