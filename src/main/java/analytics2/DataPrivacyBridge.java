/*
 * Relays data-privacy messages between native code and Flutter. Incoming state strings go straight
 * to FlutterGameBridge. Outgoing commands are JSON objects with route "data_privacy" and an action
 * name, serialized and passed to CalraTro.sendDataToFlutterModule with the flag false.
 */
package analytics2;

import android.util.Log;

import org.json.JSONObject;

import app.notif.FlutterGameBridge;
import calratro.CalraTro;

public class DataPrivacyBridge {

    public static void sendDataPrivacyStatesToGame(String data){
        Log.d("WordConnectAssocaitons", "Flutter call back to native:"+data);
        FlutterGameBridge.updateUserPrivacyDataFromDart(data);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart(){
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", "data_privacy");
            respHash.put("action", "updateDataRequestStatus");
        } catch (Exception ex) {}
        // A put failure is swallowed, so the message is still sent with whatever keys were already
        // set.
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }

    public static void triggerCancelDeleteRequestOnDart(){
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", "data_privacy");
            respHash.put("action", "sendCancelDeletionRequest");
        } catch (Exception ex) {}
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }

    /**
     * Adds refId and gid to the command; with org.json, a null value for either leaves that key
     * out.
     */
    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid){
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", "data_privacy");
            respHash.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            respHash.put("refId", refId);
            respHash.put("gid", gid);

        } catch (Exception ex) {}
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }
}
