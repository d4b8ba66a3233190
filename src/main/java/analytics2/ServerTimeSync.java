/*
 * Estimates server time from a single ping. fetchServerTime sends a user/ping request until a
 * response has been handled. ServerTimeCallback stores the server "ts" value and
 * SystemClock.elapsedRealtime at that moment, both in static fields and in SharedPreferences.
 * getCurrentTime adds the seconds elapsed since that sync to the stored server time. When it has
 * no sync it falls back to NativeBridge.getCurrentTimestamp. init must set appContext before
 * getCurrentTime, resetTime or a fetch.
 */
package analytics2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class ServerTimeSync {

    public static Context appContext;
    /**
     * -1 means not yet read from preferences in this process; 0 means no usable sync.
     */
    public static long lastSyncedServerTime = -1L;
    public static long lastSyncedElapsedTime = -1L;
    /**
     * Set true only after a successful response is stored; until then each fetch sends a new
     * request.
     */
    public static boolean serverTimeSynced = false;

    public static void init(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {return appContext;}
    public static long getLastSyncedServerTime() { return lastSyncedServerTime;}
    public static long getLastSyncedElapsedTime() {return lastSyncedElapsedTime;}
    public static void setServerTimeSynced(boolean result) {serverTimeSynced = result;}
    public static void setLastSyncedServerTime(long timeStamp) {lastSyncedServerTime = timeStamp;}
    public static void setLastSyncedElapsedTime(long elapsedTime) {lastSyncedElapsedTime = elapsedTime;}

    public static void fetchServerTime() {
        // A second call before the first response arrives sends another request.
        if(!serverTimeSynced)
        {
                try {
                    HashMap<String, String> requestParams = new HashMap<>();
                    JSONObject formData = new JSONObject();
                    formData.put("c", "user");
                    formData.put("a", "ping");
                    requestParams.put("data", formData.toString());
                    ServerRequest serverRequest = new ServerRequest("https://prod.game-studio.example/login/rest");
                    ServerRequest.setContext(appContext);
                    serverRequest.setServerRespHandlerObject(new ServerTimeCallback());
                    serverRequest.sendHttpRequest("user", "ping", requestParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("WordConnectAssocaitons", "Server Time Error Logs: "+ e.toString());
                }

        }
    }

    /**
     * Resets lastSyncedServerTime and lastSyncedElapsedTime to 0
     * when elapsedRealtime has gone back (e.g. after a phone restart).
     */
    public static void resetStaleSyncTime() {
        // The -1 checks skip this until values have been loaded, and a stored pair of 0 never
        // counts as stale.
        if(lastSyncedServerTime != -1L && lastSyncedElapsedTime != -1L && lastSyncedElapsedTime > SystemClock.elapsedRealtime()) {
            resetTime();
        }
    }

    public static void resetTime() {
        ServerTimeSync.lastSyncedServerTime = 0L;
        ServerTimeSync.lastSyncedElapsedTime = 0L;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("in.mellavo.wordtrip.association.serverTimePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The file is cleared, then zeros are written, so the stored values become 0 rather than
        // absent.
        editor.clear();
        editor.putLong("last_synced_server_time", ServerTimeSync.lastSyncedServerTime);
        editor.putLong("last_synced_elapsed_time", ServerTimeSync.lastSyncedElapsedTime);
        editor.apply();
    }

    public static long getCurrentTime() {
        // Loaded at most once per process. Missing preferences default to 0, which sends
        // getCurrentTime to the local clock.
        if(ServerTimeSync.lastSyncedServerTime == -1L || ServerTimeSync.lastSyncedElapsedTime == -1L) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("in.mellavo.wordtrip.association.serverTimePrefs", Context.MODE_PRIVATE);
            ServerTimeSync.lastSyncedServerTime = sharedPreferences.getLong("last_synced_server_time", 0L);
            ServerTimeSync.lastSyncedElapsedTime = sharedPreferences.getLong("last_synced_elapsed_time", 0L);
            resetStaleSyncTime();
        }

        long currentTime;
        if (ServerTimeSync.lastSyncedServerTime == 0L) {
            currentTime = NativeBridge.getCurrentTimestamp();
        } else {
            // Treats ts as seconds. For example, ts 1000 stored at elapsed 50000 ms, read at 80000
            // ms, gives 1000 + (80 - 50) = 1030. Each term is truncated separately, so the result
            // can be off by one second.
            currentTime = ServerTimeSync.lastSyncedServerTime + (SystemClock.elapsedRealtime()/1000 - ServerTimeSync.lastSyncedElapsedTime/1000);
        }
        return currentTime;
    }

    public static class ServerTimeCallback extends ServerRequest.ResponseHandler {

        /**
         * Parses "ts" from the response; a parse failure leaves the sync flag false so a later
         * fetch retries.
         */
        @Override
        public void onSuccess(String resp) {
            try {

                JSONObject respJSON = new JSONObject(resp);
                ServerTimeSync.setLastSyncedServerTime(Long.parseLong(respJSON.getString("ts")));
                // Recorded when the response is handled, so the pair marks that moment rather than
                // when the server produced ts.
                ServerTimeSync.setLastSyncedElapsedTime(SystemClock.elapsedRealtime());

                SharedPreferences shPref = ServerTimeSync.getAppContext().getSharedPreferences("in.mellavo.wordtrip.association.serverTimePrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = shPref.edit();
                ed.clear();
                ed.putLong("last_synced_server_time", ServerTimeSync.getLastSyncedServerTime());
                ed.putLong("last_synced_elapsed_time", ServerTimeSync.getLastSyncedElapsedTime());
                ed.apply();
                // Set last, only after both values are stored.
                ServerTimeSync.setServerTimeSynced(true);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("WordConnectAssocaitons", "Server Time Error Logs: "+ e.toString());
            }
        }

        /**
         * Ignores failures, so serverTimeSynced stays false and the next fetchServerTime call
         * retries.
         */
        @Override
        public void onFailure(VolleyError error) {}

    }

}
