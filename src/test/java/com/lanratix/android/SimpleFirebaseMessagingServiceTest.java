/*
 * Feeds SimpleFirebaseMessagingService an incoming message as an intent carrying a title, a body
 * and a campaign extra. It checks that a notification with that title and text is posted under id
 * 101 and that tapping it opens MainActivityV3.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleFirebaseMessagingServiceTest {

    @Test
    public void aMessageWithANotificationShowsItAndItOpensTheMainScreen() {
        Application context = RuntimeEnvironment.getApplication();
        // The message is built as the FirebaseMessagingService intent, with the notification
        // fields under RemoteMessage's title and body keys.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra(RemoteMessage.KEY_TITLE, "New servers")
                .putExtra(RemoteMessage.KEY_BODY, "Three servers in Asia")
                .putExtra("campaign", "7");
        // create() followed by startCommand hands the intent to the service, which processes it as
        // an incoming message and posts the notification synchronously.
        Robolectric.buildService(SimpleFirebaseMessagingService.class, message).create().startCommand(0, 1);

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals("New servers", shadowOf(notification).getContentTitle());
        assertEquals("Three servers in Asia", shadowOf(notification).getContentText());
        // The content intent saved in the notification must target MainActivityV3 by class name.
        assertEquals(MainActivityV3.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
