package com.google.android.gms.ads;

/** Stand-in for the ad SDK's callback of a full-screen ad on screen. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
