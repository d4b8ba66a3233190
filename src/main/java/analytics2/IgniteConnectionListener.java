package analytics2;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;

/**
 * Reports Ignite service connection changes as counters and passes them on to Logger2.
 */
public class IgniteConnectionListener implements IConnectionCallback {
    @Override
    public void onConnected(){
        Log.d("WordConnectAssocaitons", "Ignite Connected with Ignite Service");
        Analytics.trackCounterNative("ignite_auto_update", "", "", "ignite_service_sdk_connected", "", "", "", "", "");
        Logger2.handleIgniteConnected();
    }

    @Override
    public void onDisconnected(String error) {
        try {
            Log.d("WordConnectAssocaitons", "Ignite Disconnected with Ignite Service:" + error);
            // A null error is recorded as the text "null". Exceptions here are logged instead of
            // leaving the callback.
            Analytics.trackCounterNative("ignite_auto_update", "", "" + error, "ignite_service_sdk_disconnected", "  ", "", "", "", "");

            Logger2.handleIgniteDisconnected(error);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }

    }
}
