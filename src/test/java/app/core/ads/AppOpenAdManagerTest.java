/*
 * Checks that AppOpenAdManager keeps a shown app-open ad from showing again until the configured
 * interval has passed. The remote config names one unit and a 60000 ms interval. The first show
 * only starts a load; after that, show succeeds, then is refused, and succeeds again once the
 * looper clock has moved 60 seconds.
 */
package app.core.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {

    @Test
    public void appOpenAdIsNotShownAgainWithinItsInterval() {
        MobileAds.fill = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdRemoteConfig is set before the manager is used, since the manager takes its unit and
        // interval from it.
        AdRemoteConfig.getInstance().update(JsonParser.parseString("{\"app_open\": [\"open-unit\"], \"app_open_interval\": 60000}")
                .getAsJsonObject());
        AppOpenAdManager manager = AppOpenAdManager.getInstance();
        assertFalse(manager.show(activity)); // none loaded yet: this loads one
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.show(activity));
        // Idling lets the shown ad close and the next one load, so the refusal below comes from
        // the interval and not from having nothing loaded.
        shadowOf(Looper.getMainLooper()).idle(); // shown, closed, and the next one loaded
        assertFalse(manager.show(activity));
        // idleFor moves the looper clock forward by the whole 60000 ms interval, so show is
        // allowed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(manager.show(activity));
    }
}
