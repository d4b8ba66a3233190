/*
 * Implements the GameSpecific callbacks by passing tracking, analytics and identity requests on to
 * the app's analytics and game-state code, and starts the bridge with a production configuration.
 * cruxInit builds the runtime, tracking and experiment settings and passes a fresh CruxHolder as
 * the callback object. Both static alarm methods build the same broadcast PendingIntent for
 * AlarmReceiver under request code 1000, so cancelCruxAlarmAction removes the alarm that
 * scheduleCruxAlarmAction sets.
 */
package app.notif;

import analytics2.Analytics;
import analytics2.NativeBridge;
import analytics2.TrackingManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.mellavo.AlarmReceiver;

import R.BridgeEnvironments;
import R.CruxBridge;
import R.CruxConfiguration;
import R.ExperimentsConfigs;
import crux.GameSpecific;
import R.RuntimesConfigs;
import R.TrackingConfigs;
import R.VitalsConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CruxHolder extends GameSpecific {

    @Override
    public void trackCounter(@NonNull String ms, @NonNull String ds, @NonNull String cs, @NonNull String a, @NonNull String u, @NonNull String t, @NonNull String n, @NonNull String v, @NonNull String l) {
        TrackingManager.trackCounterNative(ms, ds, cs,  a, u, t, n, v, l);
    }

    @Override
    public void analyticsLogEvent(@NonNull String s, @Nullable Map<String, String> map) {
        // A null map yields a null Bundle, not an empty one; otherwise each entry becomes a string
        // value under its key.
        Bundle bd = null;
        if(map != null){
            bd = new Bundle();
            for(Map.Entry<String, String> ent : map.entrySet()){
                bd.putString(ent.getKey(), ent.getValue());
            }
        }
        Analytics.logEvent(s, bd);
    }

    @Override
    public void analyticsLogException(@NonNull Object throwable) {
        // Only Exception subclasses are logged; any other object, including an Error, is dropped
        // without a log.
        if(throwable instanceof  Exception)
            Analytics.logException((Exception) throwable);
    }

    @Override
    public String getPsId() {
        String ret = "";
        // GameState.get throws when no context is set, and the catch then leaves the empty string,
        // so callers get "" instead of an exception; each call also re-reads the data file.
        try{
            ret = GameState.get().getPsId();

        }catch(Exception ex){

        }
        return ret;
    }

    @Override
    public String getBuildNumber() {
        // The version code as a decimal string, e.g. 57 becomes "57".
        return String.valueOf(NativeBridge.getVersionCode());
    }

    @Override
    public @NonNull
    String getRidForTracking() {
        String ret = "";
        try{
            ret = GameState.get().getTrackingRefId();

        }catch(Exception ex){

        }
        return ret;
    }

    @NonNull
    @Override
    public String getFlutterGameShortName() {
        return "ta";
    }

    public static Map<String, Object>getRuntimeConfigForCrux() {
        Map<String, Object> runtimeConfigMap = new HashMap<>();
        runtimeConfigMap.put("shouldEnableClientLevelRuntimes",true);
        runtimeConfigMap.put("attemptSync",true);
        return runtimeConfigMap;
    }

    public static void cruxInit(Context context){

        RuntimesConfigs runtimesConfigs = new RuntimesConfigs(true, getRuntimeConfigForCrux());
        String environment = BridgeEnvironments.BridgeEnvironments.getPROD_ENV();

        // Both tracking switches are off and experiments are on; runtimes are enabled and use the
        // two flags from getRuntimeConfigForCrux.
        CruxConfiguration cruxConfiguration = new CruxConfiguration(
                new VitalsConfig(new TrackingConfigs(false, false),
                        new ExperimentsConfigs(true), runtimesConfigs)
        );

        CruxBridge.accessor.init(context,String.valueOf(42), String.valueOf(0), new CruxHolder(),
                environment, cruxConfiguration);
    }

    public static void scheduleCruxAlarmAction(Context context){
        // A null context returns without scheduling; any other failure is logged through Analytics
        // rather than thrown.
        if(context == null)
            return;
        try{
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            JSONObject data = new JSONObject();
            data.put("type", 1000);

            Bundle pushBun = new Bundle();
            pushBun.putString("info", data.toString());
            alarmIntent.putExtras(pushBun);
            // PendingIntent matching ignores extras, so this matches the one cancelCruxAlarmAction
            // builds from a bare intent; FLAG_UPDATE_CURRENT swaps in the new extras, and
            // FLAG_MUTABLE states mutability, which Android 12 and later require.
            PendingIntent pintent = PendingIntent.getBroadcast(context,
                    1000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pintent);
            // The timestamp is in seconds and AlarmManager wants milliseconds: now 5,000 plus 60
            // is 5,060, times 1000 is 5,060,000.
            long timestamp = NativeBridge.getCurrentTimestamp()+60;
            timestamp*=1000;

            alarmManager.cancel(pintent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pintent);

        }catch (Exception ex){
            Analytics.logException(ex);
        }

    }

    public static void cancelCruxAlarmAction(Context context){
        if(context == null)
            return;
        try{
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pintent = PendingIntent.getBroadcast(context,
                    1000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pintent);

        }catch (Exception ex){
            Analytics.logException(ex);
        }
    }

}
