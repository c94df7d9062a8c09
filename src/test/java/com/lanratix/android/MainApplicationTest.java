/*
 * Checks two behaviours of the application object under Robolectric. A close broadcast sent
 * through LocalBroadcastManager finishes a plain activity that the application is running, and it
 * may take several tries before it does. Calling applySettings after setVerboseLog(true) on the
 * Settings2 singleton leaves the AppCompat default night mode at MODE_NIGHT_YES.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanratix.ss.remote.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void remoteFinishesTrackedActivitiesWhenAsked() throws Exception {
        // Both tests cast or rely on the application being MainApplication, so this premise is
        // checked before anything else.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Remote starts its controller off the main thread once the app is in the foreground: ask until it answers
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            // With 50 passes of 100 ms each, the test waits about five seconds at most before the
            // final assertion.
            Thread.sleep(100);
            // The broadcast is sent again on every pass because LocalBroadcastManager delivers
            // only to receivers registered at send time. A broadcast sent before the controller
            // registers is lost, not queued.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RemoteController.ACTION_CLOSE));
            // LocalBroadcastManager delivers through a main-thread handler, so the paused looper
            // must be idled for the receiver, and the finish it triggers, to run before
            // isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applySettingsAppliesTheStoredNightMode() {
        // The static default mode is saved here so it can be restored before asserting, which
        // keeps a failure from leaking the mode into later tests.
        int before = AppCompatDelegate.getDefaultNightMode();
        Settings2.getInstance().setVerboseLog(true);
        ((MainApplication) RuntimeEnvironment.getApplication()).applySettings();
        int applied = AppCompatDelegate.getDefaultNightMode();
        AppCompatDelegate.setDefaultNightMode(before); // the mode is static: leave it as other tests expect
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, applied);
    }
}
