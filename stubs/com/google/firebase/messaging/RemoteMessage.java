// Stand-in for Firebase Messaging's RemoteMessage: a message read from its delivery bundle, where
// the data payload is every key the protocol does not reserve.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * Builds a fresh map on each call, while Firebase builds it once and caches it.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * Gives a new Notification on each call, while Firebase keeps the first one it builds.
     */
    public Notification getNotification() {
        return NotificationParams.isNotification(bundle) ? new Notification(new NotificationParams(bundle)) : null;
    }

    public static class Notification {
        private final NotificationParams params;

        Notification(NotificationParams params) {
            this.params = params;
        }

        public String getBody() {
            return params.getString("body");
        }
    }
}
