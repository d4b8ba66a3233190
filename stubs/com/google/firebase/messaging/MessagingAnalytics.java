// Stand-in for Firebase Messaging's analytics hooks (no Firebase backend here): a message that asks
// for analytics ("google.c.a.e" = "1") has its received and foreground events logged.
package com.google.firebase.messaging;

import android.content.Intent;
import android.util.Log;

public class MessagingAnalytics {

    public static boolean shouldUploadScionMetrics(Intent intent) {
        return intent != null && "1".equals(intent.getStringExtra("google.c.a.e"));
    }

    public static void logNotificationReceived(Intent intent) {
        if (shouldUploadScionMetrics(intent)) {
            log("_nr", intent);
        }
    }

    public static void logNotificationForeground(Intent intent) {
        log("_nf", intent);
    }

    private static void log(String event, Intent intent) {
        Log.d("FirebaseMessaging", "analytics event " + event + " for " + intent.getStringExtra("google.c.a.c_id"));
    }
}
