package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in for what the ad SDK's full-screen ads (interstitial, rewarded, app-open) share: shown once, on the main
 * thread, it calls back shown, the reward for a rewarded ad, then dismissed, as the SDK does when the user closes it.
 */
public abstract class FullScreenAd {

    private FullScreenContentCallback callback;
    private boolean shown;

    /** Answers a load request of a subclass (see {@link MobileAds#fill}). */
    protected static void request(Runnable onLoaded, AdLoadCallback<?> callback) {
        MobileAds.request(onLoaded, callback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener reward) {
        boolean again = shown;
        shown = true;
        // Nothing is drawn: dismissed follows shown at once, not on the user's close.
        MobileAds.post(() -> {
            if (callback == null) {
                return;
            }
            if (again || activity == null || activity.isFinishing()) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can't be shown."));
                return;
            }
            callback.onAdShowedFullScreenContent();
            if (reward != null) {
                reward.onUserEarnedReward();
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
