package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a push message (outside code; no push service here): its data are the string extras; it has a
 * notification part when {@link #KEY_TITLE} or {@link #KEY_BODY} is among them.
 */
public class RemoteMessage {

    public static final String KEY_TITLE = "notification.title";
    public static final String KEY_BODY = "notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        for (String key : bundle.keySet()) {
            // Firebase also drops reserved keys (from, google., gcm.) that this keeps.
            if (!key.equals(KEY_TITLE) && !key.equals(KEY_BODY) && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        boolean hasNotification = bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY);
        notification = hasNotification ? new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY)) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
