/*
 * Handles Firebase Cloud Messaging events. Each incoming message's data map is logged. A message
 * that carries a notification payload is also shown as a local notification through
 * NotificationHelper, and tapping it opens MainActivityV3. A refreshed registration token is only
 * logged.
 */
package com.lanratix.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.lanratix.ss.lite.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.settings.StringDecoder;
import app.speedtest.NotificationHelper;

public class SimpleFirebaseMessagingService extends FirebaseMessagingService {
    private static final String logTag = StringDecoder.decode("");

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(logTag, StringDecoder.decode("") + remoteMessage.getData().toString());
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Log.i(logTag, StringDecoder.decode("") + notification.getTitle());
            Log.i(logTag, StringDecoder.decode("") + notification.getBody());
            NotificationHelper helper = new NotificationHelper(this, 101);
            Intent intent = new Intent(this, MainActivityV3.class);
            // Request code 101 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
            // extras rather than creating another. FLAG_IMMUTABLE stops the receiver from changing
            // the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            helper.show(pendingIntent, R.mipmap.ic_launcher, notification.getTitle(), notification.getTitle(), notification.getBody(), false, false, false);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i(logTag, StringDecoder.decode("") + s);
    }
}
