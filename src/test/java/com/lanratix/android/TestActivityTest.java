package com.lanratix.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    @Config(qualifiers = "night")
    public void theFirstRunTakesNightModeFromTheSystem() {
        Robolectric.buildActivity(TestActivity.class).setup();
        assertTrue(Settings2.getInstance().isNightModeConfigured());
        assertTrue(Settings2.getInstance().isNightMode());
    }
}
