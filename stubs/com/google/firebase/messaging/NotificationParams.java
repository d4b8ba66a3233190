// Stand-in for Firebase Messaging's NotificationParams: the notification part of a delivery bundle
// (keys "gcm.n.<name>", or the older "gcm.notification.<name>").
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.notification.e"));
    }

    public String getString(String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    /** The bundle less the notification keys: what a tap hands on to the opened activity. */
    public Bundle paramsWithReservedKeysRemoved() {
        Bundle params = new Bundle(bundle);
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                params.remove(key);
            }
        }
        return params;
    }
}
