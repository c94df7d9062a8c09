/*
 * Keeps one interstitial and one rewarded AdSlot, each trying its first unit and then its second.
 * load() starts both loads with no events attached. The show methods use up the ready ad and
 * forward its events to the callback, which is read when each event fires, so it may be set after
 * a show began. Nothing here reloads after a show, so load() must be called again before the next
 * one.
 */
package app.ads;

import android.app.Activity;

import app.core.ads.AdSlot;

/** The PC-link screen's ads over the ad SDK: an interstitial and a rewarded ad, loaded together, shown on demand. */
public class AdController {

    public interface Callback {
        void onRewarded();

        void onRewardedAdClosed();

        void onInterstitialAdClosed();

        void onInterstitialAdOpened();
    }

    private final Activity activity;
    private final AdSlot interstitial;
    private final AdSlot rewarded;
    private Callback callback;

    /** An interstitial and a rewarded unit, then one of each tried when those do not fill. */
    public AdController(Activity activity, String interstitialId, String rewardedId, String interstitialId2,
                        String rewardedId2) {
        this.activity = activity;
        interstitial = new AdSlot(AdSlot.INTERSTITIAL, interstitialId, interstitialId2);
        rewarded = new AdSlot(AdSlot.REWARDED, rewardedId, rewardedId2);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void load() {
        // AdSlot skips a slot that is ready or already loading, so a repeat call only starts loads
        // that ended or were used up; no load result reaches the callback.
        interstitial.load(activity, null);
        rewarded.load(activity, null);
    }

    public boolean isRewardedAdLoaded() {
        return rewarded.isReady();
    }

    /**
     * When no interstitial is ready, the false from show is dropped and no callback method is
     * called.
     */
    public void showInterstitialAd() {
        interstitial.show(activity, new AdSlot.Events() {
            @Override
            public void onOpened() {
                if (callback != null) {
                    callback.onInterstitialAdOpened();
                }
            }

            @Override
            public void onClosed() {
                if (callback != null) {
                    callback.onInterstitialAdClosed();
                }
            }
        });
    }

    public void showRewardedAd() {
        // Only the reward and the close are forwarded; opening and a failed show reach the
        // callback through no method.
        rewarded.show(activity, new AdSlot.Events() {
            @Override
            public void onRewarded() {
                if (callback != null) {
                    callback.onRewarded();
                }
            }

            @Override
            public void onClosed() {
                if (callback != null) {
                    callback.onRewardedAdClosed();
                }
            }
        });
    }
}
