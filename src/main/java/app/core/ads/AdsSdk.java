package app.core.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/** The ad SDK's start, and the switch of all the app's ads (the ad-free setting is a gate of its own). */
public class AdsSdk {
    /** Whether the app shows ads at all. */
    public static boolean enabled = true;

    /**
     * Only static members, so there are no instances.
     */
    private AdsSdk() {
    }

    /** Starts the ad SDK with the app's id at the ad network (from the remote profile). */
    public static void init(Context context, String adsId) {
        // The application context is handed on, never the activity itself, whatever context the
        // caller passes.
        MobileAds.initialize(context.getApplicationContext(), adsId);
    }
}
