package com.lanratix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.lanratix.android.MainActivityV3;
import com.lanratix.android.StandInServer;
import com.lanratix.ss.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WatcherServiceTest {
    @Rule
    public final StandInServer stand = new StandInServer();

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    // Connects the engine, then starts the watcher as the connect screen does once connected
    private WatcherService startAfterConnection() {
        Profile profile = new Profile();
        PrivateDatabase.Companion.c().c(profile);
        Core.INSTANCE.switchProfile(profile.getId());
        Core.INSTANCE.startService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        return Robolectric.buildService(WatcherService.class, WatcherService.startIntent(context)).create()
                .startCommand(0, 1).get();
    }

    // Moves the clock on by the seconds given, a second at a time, letting the service's threads work in between
    private void runFor(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The 200 ms sleep is real time, for work on threads other than the main looper, so 10
            // s of clock cost about 2 s of wall time.
            Thread.sleep(200);
        }
    }

    private static String intentTarget(Notification notification) {
        // Throws if the saved intent names no component.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void givesUpAndStopsTheEngineWhenTheCheckFailsTheSetNumberOfTimes() throws Exception {
        startAfterConnection();
        // the first check (after 2 s) fails; the next one comes 2 s after it
        runFor(3);
        assertNull(shadowOf(notifications).getNotification(2019));
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());

        // Allows up to 20 more seconds for the service to give up. The number of failed checks
        // that triggers it belongs to the service, not to this test.
        for (int i = 0; i < 20 && shadowOf(notifications).getNotification(2019) == null; i++) {
            runFor(1);
        }
        Notification notification = shadowOf(notifications).getNotification(2019);
        assertEquals(context.getString(R.string.service_disconnected), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.click_to_reconnect), shadowOf(notification).getContentText());
        assertEquals(MainActivityV3.class.getName(), intentTarget(notification));
        // Giving up must also stop the engine, not only post the notification.
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());
    }

    @Test
    public void theRatingNotificationComesAfterTheConfigsDelayAndOpensTheMainScreen() throws Exception {
        // the permission the service asks for has a hidden (now empty) name
        shadowOf(context).grantPermissions("");
        WatcherService service = startAfterConnection();
        // the config, which sets the rating's delay, is fetched on the service's work thread from the second second on;
        // the clock waits for it there, before the next connectivity check (which gives the engine up) is due
        runFor(2);
        // Idling without moving the clock lets posted results land; waits at most 400 × 50 ms,
        // about 20 s, for currentProfile to be set.
        for (int i = 0; i < 400 && ReflectionHelpers.getField(service, "currentProfile") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(ReflectionHelpers.getField(service, "currentProfile"));
        // 50 s after start in all (2 + 48), the rating notification must not show yet.
        runFor(48);
        assertNull(shadowOf(notifications).getNotification(2020));

        // With up to 60 more seconds, the notification must come between 50 and 110 s after start.
        for (int i = 0; i < 60 && shadowOf(notifications).getNotification(2020) == null; i++) {
            runFor(1);
        }
        Notification notification = shadowOf(notifications).getNotification(2020);
        assertEquals(context.getString(R.string.add_5stars_rates), shadowOf(notification).getContentTitle());
        assertEquals(MainActivityV3.class.getName(), intentTarget(notification));
    }
}
