/*
 * Resolves experiment variants and parameters, preferring the CruxBridge experiments module when
 * it is initialized and enabled, and otherwise falling back to a static map filled from locally
 * stored JSON. get() requires setContext to have been called first, then lazily creates the single
 * instance. The static map is shared by all callers.
 */
package analytics2;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.notif.FlutterGameBridge;
import R.CruxBridge;

public class ExperimentManager {
    public static Context appContext;

    public static HashMap variantMap = new HashMap<>();

    public static ExperimentManager instance;
    public static ExperimentManager get() throws Exception {

        if (appContext == null) {
            throw new Exception("Experiment context must be initialized before asking for Experiment object.");
        }

        if (instance == null) {
            instance = new ExperimentManager();
        }

        //Load variants
        if(CruxBridge.accessor.isInitDone() && !CruxBridge.modules.getExperiments().isModuleEnable()){
                // Runs on every get() call while the module is initialized but disabled, so stored
                // entries are re-read each time.
                instance.loadVariants();
        }

        return instance;
    }

    public static void setContext(Context ctx) {
        appContext = ctx;
    }

    public String storedName = null;
    public String storedValue = null;

    public final boolean loadVariants(){
        try {
            // Expects JSON with an "arr" array of objects holding expName and chosenVariant. Any
            // parse or missing-key failure returns false, but entries put before the failure stay
            // in the map, and earlier entries are kept because the map is never cleared.
            String s = FlutterGameBridge.loadFromLocalStorage("");
            JSONObject json = new JSONObject(s);
            JSONArray arr = json.getJSONArray("arr");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject xObj = arr.getJSONObject(i);

                variantMap.put(xObj.getString("expName"), xObj.getString("chosenVariant"));
            }

            return true;

        }catch (Exception e){
            Log.i("WordConnectAssocaitons", "No data for Experiment yet.");
            return false;
        }
    }

    public static boolean doesExpExist(String expName) {
        if(CruxBridge.accessor.isInitDone() && CruxBridge.modules.getExperiments().isModuleEnable()){
            return CruxBridge.modules.getExperiments().doesExpExist(expName);
        }
        else{
            return false;
        }
    }

    public static String getChosenVariant(String expName){
        if(CruxBridge.accessor.isInitDone() && CruxBridge.modules.getExperiments().isModuleEnable()){
            // The string concatenation turns the module's result into a String, so a null result
            // becomes "null".
            return ""+CruxBridge.modules.getExperiments().getChosenVariant(expName);
        }
        else{
            if(variantMap.containsKey(expName)){
                return (String) variantMap.get(expName);
            }
            // "0" is the fallback variant for any experiment name not loaded locally.
            return "0";
        }
    }

    public static HashMap getExpMap() {
        if(CruxBridge.accessor.isInitDone() && CruxBridge.modules.getExperiments().isModuleEnable()){
            return new HashMap(CruxBridge.modules.getExperiments().getExpMap());
        }
        else{
            // Unlike the module branch, this returns the live static map, so changes made by the
            // caller affect later getChosenVariant results.
            return variantMap;
        }
    }

    public static String getExperimentsParams(String expName, String paramName, String defaultValue) {
        // Only the init check gates this method; once init is done, parameters come from the
        // module even when it is disabled.
        if(!CruxBridge.accessor.isInitDone())
            return defaultValue;

        return CruxBridge.modules.getExperiments().getExperimentsParams(expName, paramName, defaultValue);
    }
}
