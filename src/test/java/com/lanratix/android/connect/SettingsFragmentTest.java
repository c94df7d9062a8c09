/*
 * Tests for the settings tab. open() hosts SettingsFragment in SimpleActionBarFragmentActivity,
 * and preferences() flattens its categories into one list, which the tests index by position: 2 is
 * smart proxy, 3 is the route, 11 is the update check and 12 is analytics, so moving a preference
 * in the screen breaks them. connect() adds a profile and runs the engine to Connected, and idle()
 * moves the main looper's clock on so that delayed work comes due.
 */
package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.common.componentes.activity.BaseFragmentActivity;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.service.TimeService;
import com.lanratix.android.v1.PrivacyFragment;
import com.lanratix.ss.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.remote.server.ConfigServer;
import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsFragment open() {
        Intent intent = BaseFragmentActivity.createIntent(app, SettingsFragment.class, null,
                SimpleActionBarFragmentActivity.class);
        SimpleActionBarFragmentActivity activity =
                Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, intent).setup().get();
        // The hosting activity puts the fragment in android.R.id.content; the cast fails if
        // another fragment is there.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    // The preferences that the page lists under its categories, in order
    private static List<Preference> preferences(PreferenceGroup group) {
        List<Preference> all = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Groups themselves are not added, only the preferences under them, depth first, so a
            // group of 3 and then a group of 2 give 5 in screen order.
            if (preference instanceof PreferenceGroup) {
                all.addAll(preferences((PreferenceGroup) preference));
            } else {
                all.add(preference);
            }
        }
        return all;
    }

    private static void idle(Duration duration) {
        // Runs every main-thread task that falls due within the given time, including delayed ones
        // such as the two-hour timer.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static long connect() {
        PrivateDatabase.Companion.c().c(new Profile());
        long id = ProfileManager.INSTANCE.k(1).getId();
        Core.INSTANCE.switchProfile(id);
        Core.INSTANCE.startService();
        // Runs the queued main-thread work so the state has reached Connected before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        return id;
    }

    @Test
    public void theSettingsTabListsEachPreferenceWithItsAction() {
        SettingsFragment settings = open();
        List<Preference> preferences = preferences(settings.getPreferenceScreen());
        assertEquals(16, preferences.size());
        // The adapter also has rows for the groups, which preferences() leaves out, hence 18
        // against 16.
        assertEquals(18, settings.getListView().getAdapter().getItemCount());
        for (Preference preference : preferences) {
            // The failure message is the title of the preference that has neither listener.
            assertTrue(String.valueOf(preference.getTitle()), preference.getOnPreferenceChangeListener() != null
                    || preference.getOnPreferenceClickListener() != null);
        }
    }

    @Test
    public void smartProxyStopsTheEngineNowAndTimeServiceAfterTwoHours() {
        connect();
        SettingsFragment settings = open();
        // The click shows a dialog and asks to start TimeService, which Robolectric only records;
        // the engine must be stopped once 5 s of looper time have passed.
        preferences(settings.getPreferenceScreen()).get(2).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), timer.getComponent().getClassName());
        idle(Duration.ofSeconds(5));
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());

        connect();
        // The recorded intent is run by hand, since nothing starts the service otherwise.
        Robolectric.buildService(TimeService.class, timer).create().startCommand(0, 1);
        // 119 minutes keeps it connected, and 2 more, 121 in all, pass the two-hour mark, so the
        // stop is shown to happen between them.
        idle(Duration.ofMinutes(119));
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        idle(Duration.ofMinutes(2));
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());
    }

    @Test
    public void theRouteModeGoesToEveryEngineProfile() throws Exception {
        PrivateDatabase.Companion.c().c(new Profile());
        // Two profiles, so "every profile" is checked on more than one.
        PrivateDatabase.Companion.c().c(new Profile());
        SettingsFragment settings = open();
        Preference route = preferences(settings.getPreferenceScreen()).get(3);
        // Runs the change listener as a user's choice would; true means the listener accepted the
        // value.
        assertTrue(route.callChangeListener("bypass-lan"));
        List<Profile> profiles = ProfileManager.INSTANCE.i();
        assertEquals(2, profiles.size());
        for (Profile profile : profiles) {
            assertEquals("bypass-lan", profile.getRoute());
        }
    }

    @Test
    public void theAnalyticsPageOpensWithItsOwnPreferences() {
        SettingsFragment settings = open();
        // The new activity is only recorded, so it is built from the recorded intent below.
        preferences(settings.getPreferenceScreen()).get(12).performClick();
        Intent next = shadowOf(settings.getActivity()).getNextStartedActivity();
        SimpleActionBarFragmentActivity page =
                Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, next).setup().get();
        // Lets the posted fragment work run, so the child fragment is in fl_container before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.analytics), page.getTitle().toString());
        Fragment privacy = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(privacy instanceof PrivacyFragment);
        SubPreferenceFragment sub = (SubPreferenceFragment)
                privacy.getChildFragmentManager().findFragmentById(R.id.fl_container);
        assertNotNull(sub.findPreference("analytics"));
        // The sub page holds the analytics preference and nothing else.
        assertEquals(1, sub.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void checkUpdateWithTheSameVersionSaysItIsTheNewest() throws Exception {
        ConfigServer server = new ConfigServer();
        server.start();
        try {
            Settings2.getInstance().setConfigServer(server.address());
            SettingsFragment settings = open();
            preferences(settings.getPreferenceScreen()).get(11).performClick();
            // The check runs off the main thread, so each round moves the looper 20 ms and also
            // sleeps 10 ms of real time; it stops at the first toast or after 500 rounds, about 5
            // s of sleep.
            for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
                idle(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // headers() keeps the lower-cased headers of the server's last request, so a Host
            // value shows the check reached this server.
            assertFalse(server.headers("host").isEmpty());
            assertEquals(app.getString(R.string.is_newest_version), ShadowToast.getTextOfLatestToast());
            // Any dialog the check opened must be closed again.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Closing the socket in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
