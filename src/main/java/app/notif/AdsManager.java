package app.notif;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;

/**
 * The ad mediation's entry for the app: the activity, its pause and resume, and the Dart
 * "adsManager" calls.
 */
public class AdsManager {
    public static Activity activity;

    /**
     * True when the call was handled.
     */
    public static boolean handleDartCall(MethodCall call) {
        return false;
    }

    public void init(Activity activity) {
        AdsManager.activity = activity;
    }

    public void onPause() {
    }

    public void onResume(boolean actualResume) {
    }
}
