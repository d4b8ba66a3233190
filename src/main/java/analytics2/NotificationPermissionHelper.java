/*
 * Answers Dart questions about Android notification permission, using a static Activity that init
 * must set first. handleDartCall dispatches on the "a" argument. It returns the boolean answer as
 * the string "true" or "false", or null for an unknown action. Permission checks return false
 * while no Activity is set, whereas areNotificationsEnabled reads TrackingManager.context instead.
 * Permission results are passed back to Dart through callBackOnRequestPermissionResult.
 */
package analytics2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodCall;

import app.notif.FlutterGameBridge;

public class NotificationPermissionHelper extends AppCompatActivity {
    /**
     * Null until init is called; while null, every permission method returns false.
     */
    public static Activity activity = null;

    public static void init(Activity activityRef) {
        try {
            activity = activityRef;
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }
    public static boolean isNotifPermGrantedAndroid() {
        try {
            if(activity != null) {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                return false;
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return false;
    }

    /**
     * shouldShowRequestPermissionRationale is also false before the first request and after a
     * permanent denial, so false does not mean "never asked".
     */
    public static boolean tappedOnDontAllowOnce() {
        try {
            if(activity != null) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.POST_NOTIFICATIONS)) { //checking when the user clicks on dont allow the first time!
                    return true;
                }
                return false;
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return false;
    }

    /**
     * Returns true only when the system dialog was requested. It returns false when permission is
     * already granted, no Activity is set, or the request throws.
     */
    public static boolean requestNotifPermissionPopup() {
        if (isNotifPermGrantedAndroid()) {
            Log.d("WordConnectAssocaitons","notif permission: requestNotifPermissionPopup: permission already granted");
            return false;
        }
        try {
            if(activity != null) {
                // The outcome is delivered to the Activity's permission-result handler under this
                // request code.
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 3225);
                Log.d("WordConnectAssocaitons","notif permission: requestNotifPermissionPopup: requesting permission");
                return true;
            }
        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons","notif permission: requestNotifPermissionPopup: exception " + ex.getMessage());
            Analytics.logException(ex);
        }
        Log.d("WordConnectAssocaitons","notif permission: requestNotifPermissionPopup: in general false") ;
        return false;
    }

    public static boolean areNotificationsEnabled() {
        // Notifications count as disabled if any channel has been turned off
        final NotificationManager manager = (NotificationManager)TrackingManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app-wide switch is checked first, then each channel. TrackingManager.context must
        // already be set, or this throws.
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    public static void callBackOnRequestPermissionResult(boolean result) {
        // Always forwards the result with the fixed arguments "1" and "0".
        FlutterGameBridge.callBackOnRequestPermissionResult(result,"1","0");
    }

    public static String handleDartCall(MethodCall call) {
        String action = call.argument("a");
        String result = null;
        Log.d("WordConnectAssocaitons","flutter handle Dart Call PSNotifPermAndroid - action:"+action);
        switch (action) {
            case "isNotifPermGrantedAndroid":
                // Concatenating with "" turns the boolean into "true" or "false" for the Dart
                // side.
                result = "" + isNotifPermGrantedAndroid();
                break;
            case "tappedOnDontAllowOnce":
                result = "" + tappedOnDontAllowOnce();
                break;
            case "areNotificationsEnabled":
                result = "" + areNotificationsEnabled();
                break;
            case "requestNotifPermissionPopup":
                result = "" + requestNotifPermissionPopup();
                break;
        }
        return result;
    }
}
