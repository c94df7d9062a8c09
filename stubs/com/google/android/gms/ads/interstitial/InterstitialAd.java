/*
 * Loading ignores the ad unit and request, unlike the SDK; MobileAds.fill alone decides whether it
 * fills.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** Stand-in for the ad SDK's interstitial ad. */
public class InterstitialAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        request(() -> callback.onAdLoaded(new InterstitialAd()), callback);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
