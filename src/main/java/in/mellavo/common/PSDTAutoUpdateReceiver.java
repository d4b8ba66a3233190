/*
 * Turns four app-update broadcast actions into a debug log and one ignite_auto_update tracking
 * counter each; any other action is ignored. The success action also calls
 * FlutterGameBridge.setupLocalBuildUpdateNotification with the received context before tracking.
 * The four handlers are public and static, so they can be called without a receiver instance.
 */
package in.mellavo.common;

import app.notif.FlutterGameBridge;

import analytics2.TrackingManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PSDTAutoUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED":
                appUpdateJobScheduled();
                break;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED":
                appUpdateJobCancelled();
                break;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED":
                appUpdateFailed();
                break;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS":
                // The notification is set up before the counter is sent, so a throw from the
                // bridge skips appUpdateSuccess.
                FlutterGameBridge.setupLocalBuildUpdateNotification(context);
                appUpdateSuccess();
                break;
            default:
                break;
        }
    }

    public static void appUpdateJobScheduled(){
        Log.d("WordConnectAssocaitons", "Ignite App Update Job Scheduled");
        // Scheduled and cancelled report under the job_scheduler stage, while success and failure
        // report under job_executor; the outcome word always follows the stage.
        TrackingManager.trackCounterNative("ignite_auto_update","","","job_scheduler","scheduled","","","","");
    }

    public static void appUpdateJobCancelled(){
        Log.d("WordConnectAssocaitons", "Ignite App Update Job Cancelled");
        TrackingManager.trackCounterNative("ignite_auto_update","","","job_scheduler","cancelled","","","","");
    }

    public static void appUpdateSuccess(){
        Log.d("WordConnectAssocaitons", "Ignite App Update Success");
        TrackingManager.trackCounterNative("ignite_auto_update","","","job_executor","success","","","","");
    }

    public static void appUpdateFailed(){
        Log.d("WordConnectAssocaitons", "Ignite App Update Failed");
        TrackingManager.trackCounterNative("ignite_auto_update","","","job_executor","fail","","","","");
    }
}
