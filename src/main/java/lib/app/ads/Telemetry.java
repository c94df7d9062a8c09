package lib.app.ads;

import android.app.Activity;

import app.core.ads.AdsSdk;

/** Starts the ad SDK for the tabbed main screen. */
public final class Telemetry {

    private Telemetry() {
    }

    /**
     * Starts the SDK without an app id.
     */
    public static void init(Activity activity) {
        AdsSdk.init(activity, null);
    }

    /** Starts it with the app's id at the ad network; the stand-in SDK serves the same ads in test mode. */
    public static void setup(Activity activity, String appId, boolean testMode) {
        // Only appId is passed on to the SDK.
        AdsSdk.init(activity, appId);
    }
}
