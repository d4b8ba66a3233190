/*
 * Looks up runtime config values by name. When CruxBridge reports init done and its runtime module
 * enabled, values come from that module. Otherwise ints come from the locally loaded data object
 * and strings come from GameState. init stores the context and loads the local data only when the
 * module is not ready. Failures are logged through Analytics and yield a default of 0 or null.
 */
package analytics2;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import app.notif.FlutterGameBridge;
import app.notif.GameState;
import R.CruxBridge;

public class RuntimeConfig {
    public static Context context;
    public static JSONObject data = new JSONObject();

    public static int getRawRuntimeInt(String name) {
        int response = 0;
        Log.d("WordConnectAssocaitons", "calling getRawRuntime PSRuntime" + name);
        try {
            if (CruxBridge.accessor.isInitDone() && CruxBridge.modules.getRuntimes().isModuleEnable()) {
                String val = CruxBridge.modules.getRuntimes().getRawRuntimeString(name);
                // A null or empty value keeps the default 0; a non-numeric value throws and is
                // logged, also giving 0.
                if (val != null && !val.isEmpty()) {
                    response = Integer.parseInt(val);
                }
            } else {
                // getInt throws for a missing key, which ends in the catch and returns 0.
                response = data.getInt(name);
                Log.d("WordConnectAssocaitons","value getRawRuntime PSRuntime" + response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return response;
    }

    public static String getRawRuntimeString(String name) {
        String response = null;
        Log.d("WordConnectAssocaitons", "calling getRawRuntime PSRuntime" + name);
        try {
            if (CruxBridge.accessor.isInitDone() && CruxBridge.modules.getRuntimes().isModuleEnable()) {
                response = CruxBridge.modules.getRuntimes().getRawRuntimeString(name);
            } else {
                response = GameState.get().getRawRuntime(name);
                Log.d("WordConnectAssocaitons","value getRawRuntime PSRuntime" + response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return response;
    }

    /**
     * Reads only the local data object, never CruxBridge, and returns null for a missing key.
     */
    public static String getRawRuntimeStringAdmon(String name) {
        String response = null;
        Log.d("WordConnectAssocaitons", "Admon calling getRawRuntime PSRuntime "+ name);
        if(data == null) {
            return null;
        }
        try {
            if (data.has(name)) {
                response = data.getString(name);
            }
            Log.d("WordConnectAssocaitons","Admon value getRawRuntime PSRuntime "+ response + " " + data);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return response;
    }

    public static void init(Context ctx) {
        setContext(ctx);
        // The empty branch means load is skipped when the module is ready, so data keeps its
        // initial empty object.
        if(CruxBridge.accessor.isInitDone() && CruxBridge.modules.getRuntimes().isModuleEnable()) {
        } else { //only store data when rawRuntimes init is not done
            load();
        }
    }

    public static boolean load() {
        try {
            String data_str= FlutterGameBridge.loadFromLocalStorage("");
            Log.d("WordConnectAssocaitons", data_str);
            // If parsing fails, data keeps its previous value and load returns false.
            data = new JSONObject(data_str);
            return true;
        } catch (Exception e) {
            Log.i("WordConnectAssocaitons","No data for PSRuntime yet.");
            return false;
        }
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
