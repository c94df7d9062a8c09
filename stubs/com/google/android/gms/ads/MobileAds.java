package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the mobile ads SDK's entry point. No ad network is reached: a request fills or not as {@link #fill}
 * says (tests set it), and its answer comes on the main thread as the SDK's does.
 */
public class MobileAds {

    /** Whether ad requests fill (stand-in control). */
    public static boolean fill = true;
    /** How many ad requests were made (stand-in count). */
    public static int requests;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, String applicationId) {
        // nothing to start: the stand-in serves its ads without an account
    }

    /** Answers one ad request: onLoaded with a new ad, or a no-fill error. */
    static void request(Runnable onLoaded, AdLoadCallback<?> failed) {
        requests++;
        boolean filled = fill;
        MAIN.post(() -> {
            if (filled) {
                onLoaded.run();
            } else {
                failed.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    /** Posts work to the main thread, where the SDK calls back. */
    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
