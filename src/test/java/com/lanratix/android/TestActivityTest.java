/*
 * On a first run under the night qualifier, starting TestActivity must leave night mode both
 * configured and on in Settings2.
 */
package com.lanratix.android;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Casts the window background to ColorDrawable, so it throws if the theme sets any other kind
     * of drawable.
     */
    private static int windowColor(Activity activity) {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    @Config(qualifiers = "night")
    public void theFirstRunTakesNightModeFromTheSystem() {
        TestActivity night = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(Settings2.getInstance().isNightModeConfigured());
        assertTrue(Settings2.getInstance().isNightMode());
        // The chosen night mode shows: the window is not the one of day mode
        Settings2.getInstance().setNightMode(false);
        // This start differs from the first only in the setting, since the night qualifier still
        // holds, so a different color shows that the setting chose the theme.
        TestActivity day = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotEquals(windowColor(day), windowColor(night));
    }
}
