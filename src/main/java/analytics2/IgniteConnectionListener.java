/*
 * Passes service connection changes to IgniteInstaller after counting them. On connect it also
 * tells the Flutter side whether auto-update is enabled. The disconnect path runs inside a try, so
 * a failure there is only logged.
 */
package analytics2;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;

import app.notif.FlutterGameBridge;

/**
 * Reports Ignite service connection changes as counters and passes them on to IgniteInstaller.
 */
public class IgniteConnectionListener implements IConnectionCallback {
    @Override
    public void onConnected(){
        Log.d("WordConnectAssocaitons", "Ignite Connected with Ignite Service");
        TrackingManager.trackCounterNative("ignite_auto_update", "", "", "ignite_service_sdk_connected", "", "", "", "", "");
        IgniteInstaller.handleIgniteConnected();
        // Boolean.TRUE.equals turns a null auto-update flag into false instead of throwing.
        FlutterGameBridge.callbackOnIgniteSDKInitComplete(Boolean.TRUE.equals(IgniteServiceSdk.INSTANCE.getIsAutoUpdateEnabled()));
    }

    @Override
    public void onDisconnected(String error) {
        try {
            Log.d("WordConnectAssocaitons", "Ignite Disconnected with Ignite Service:" + error);
            // The error text goes into the third counter field.
            TrackingManager.trackCounterNative("ignite_auto_update", "", "" + error, "ignite_service_sdk_disconnected", "  ", "", "", "", "");

            IgniteInstaller.handleIgniteDisconnected(error);
        } catch (Exception ex) {
            Analytics.logException(ex);
        }

    }
}
