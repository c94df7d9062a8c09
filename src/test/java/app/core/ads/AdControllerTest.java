/*
 * Drives AdController through the test's MobileAds, whose static fill switch decides whether loads
 * succeed and whose requests field counts them. Each test records callback events in order. The
 * tests cover a rewarded ad that rewards and then closes, a preloaded interstitial that can be
 * shown only once, an ad-free user for whom nothing is requested, and unfilled loads that give a
 * single failure.
 */
package app.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private AdController ads;

    @Before
    public void setUp() {
        // fill and requests are static, so each test resets them; otherwise one test's settings
        // and counts would carry into the next.
        MobileAds.fill = true;
        MobileAds.requests = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Four unit ids, two interstitial and two rewarded, are given in the order the constructor
        // takes them.
        ads = new AdController(activity, "interstitial", "rewarded", "interstitial-2", "rewarded-2");
    }

    /**
     * Each callback appends a fixed word to events, so a test can compare the exact order in which
     * the callbacks fired.
     */
    private AdController.AdCallback recorder() {
        return new AdController.AdCallback() {
            @Override
            public void onInterstitialAdOpened() {
                events.add("opened");
            }

            @Override
            public void onRewardEarned() {
                events.add("reward");
            }

            @Override
            public void onAdFailed() {
                events.add("failed");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        };
    }

    /**
     * Ad loads and shows report back through tasks posted to the main looper; idling runs them, so
     * the readiness and events checked afterwards are settled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedAdRewardsThenCloses() {
        ads.setAdCallback(recorder());
        ads.setRewardedUnit("video", "video-unit");
        ads.loadAd("video");
        idle();
        assertTrue(ads.isRewardedReady("video"));
        // Once shown, the rewarded ad is used up: the reward comes before the close, and the unit
        // is no longer ready.
        assertTrue(ads.showRewarded(activity, "video"));
        idle();
        assertEquals(Arrays.asList("reward", "closed"), events);
        assertFalse(ads.isRewardedReady("video"));
    }

    @Test
    public void preloadedInterstitialIsShownOnce() {
        ads.preloadInterstitial(activity, recorder());
        idle();
        assertTrue(ads.hasPreloadedInterstitial());
        ads.showPreloadedInterstitial();
        assertFalse(ads.hasPreloadedInterstitial());
        // The second show finds no preloaded ad and adds no events, so the list holds just one
        // "opened" and one "closed".
        ads.showPreloadedInterstitial();
        idle();
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void adFreeUserLoadsNothing() {
        // commit writes the ad_free flag at once, before any load below reads the "settings"
        // preferences.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("ad_free", true).commit();
        ads.setInterstitialUnit("page", "page-unit");
        ads.loadAd("page");
        ads.preloadRewarded(activity, recorder());
        ads.onResume();
        idle();
        // With the flag set, not a single load reaches MobileAds: the named unit, the rewarded
        // preload and onResume all request nothing.
        assertEquals(0, MobileAds.requests);
        assertFalse(ads.isInterstitialReady("page"));
        assertFalse(ads.hasPreloadedRewarded());
        assertFalse(ads.isFallbackInterstitialReady());
    }

    @Test
    public void unfilledLoadTriesTheNextUnitThenFails() {
        MobileAds.fill = false;
        ads.preloadRewarded(activity, recorder());
        idle();
        // With fill off, preloadRewarded makes two requests before giving up, and the callback
        // hears one "failed", not one per request.
        assertEquals(2, MobileAds.requests);
        assertEquals(Arrays.asList("failed"), events);
        assertFalse(ads.hasPreloadedRewarded());
    }
}
