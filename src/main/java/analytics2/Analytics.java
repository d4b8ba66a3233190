/*
 * Routes the game's tracking calls to Firebase Analytics events, Crashlytics keys and logs, Adjust
 * events and a TrackingManager counter, and reads Firebase Remote Config values. All state lives
 * in static fields. init stores the Firebase instances, and the Activity overload also stores the
 * activity that scopes async listeners and opens the GamePrefs store. init must run before the
 * event methods, most of which call firebaseAnalytics or crashlytics directly. The remote config
 * getters, install and setUserProperty instead log and return when setup has not happened. Results
 * of async Firebase tasks go back to the Flutter side through FlutterGameBridge.
 */
package analytics2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;

import org.json.JSONObject;

import app.notif.FlutterGameBridge;

public class Analytics {

    public static FirebaseAnalytics firebaseAnalytics;
    public static FirebaseCrashlytics crashlytics;

    /**
     * Only the Activity overload of init sets this. It scopes the completion listeners and opens
     * GamePrefs in installEvent and triggerAdjustCustomEvent.
     */
    public static Activity activity;
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Starts empty and is replaced by setFirebaseAppInstanceId once the asynchronous lookup
     * completes.
     */
    public static String appInstanceId = "";

    /**
     * Any exception from Firebase setup is swallowed, leaving the fields as they were. The
     * activity is still stored because its assignment sits after the try.
     */
    public static void init(Activity ac) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(ac);
            crashlytics = FirebaseCrashlytics.getInstance();
            initRemoteConfig();
        } catch (Exception ex) {
        }
        activity = ac;
    }

    /**
     * Same Firebase setup as the Activity overload but leaves activity untouched, so methods that
     * need it depend on an Activity init.
     */
    public static void init(Context context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            crashlytics = FirebaseCrashlytics.getInstance();
            initRemoteConfig();
        } catch (Exception ex) {
        }
    }

    /**
     * Begin Remote Config Methods
     **/
    public static void initRemoteConfig() {
        try {
            // The null check makes setup run once; later init calls keep the existing instance and
            // its settings.
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                // An interval of 3600 seconds means a fetch within an hour of the last successful
                // one is answered from cached values instead of the backend.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600L)
                        .build();
                remoteConfig.setConfigSettingsAsync(configSettings);
                // These defaults, supplied by the Flutter bridge, are what the getters return for
                // keys with no fetched value.
                remoteConfig.setDefaultsAsync(FlutterGameBridge.getRemoteConfigsMapDefaults());
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Fetches and applies new values in one step and reports the outcome to Flutter. Without a
     * prior initRemoteConfig it only logs.
     */
    public static void fetchAndActivateRemoteConfig() {

        if (remoteConfig == null) {
            Log.i("WordConnectAssocaitons", "REMOTE CONFIG fetchAndActivateRemoteConfig: remote config not initialized");
            return;
        }

        try {
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            // A successful task covers both newly activated values and values that
                            // were already current, because the Boolean result is not inspected.
                            if (task.isSuccessful()) {
                                FlutterGameBridge.remoteConfigFetchOnSuccess();
                            } else {
                                FlutterGameBridge.remoteConfigFetchOnFailure();
                            }
                        }
                    });

        } catch (Exception ex) {
            logException(ex);
        }

    }

    /**
     * Each typed getter returns a fixed fallback (false, 0.0, 0L or "") when remote config was
     * never set up. Otherwise it returns the active or default value for the key.
     */
    public static boolean getRemoteConfigBooleanValue(String key) {

        if (remoteConfig == null) {
            Log.i("WordConnectAssocaitons", "REMOTE CONFIG getRemoteConfigBooleanValue: remote config not initialized");
            return false;
        }

        return remoteConfig.getBoolean(key);
    }

    public static double getRemoteConfigDoubleValue(String key) {

        if (remoteConfig == null) {
            Log.i("WordConnectAssocaitons", "REMOTE CONFIG getRemoteConfigDoubleValue: remote config not initialized");
            return 0.0;
        }

        return remoteConfig.getDouble(key);
    }

    public static long getRemoteConfigLongValue(String key) {

        if (remoteConfig == null) {
            Log.i("WordConnectAssocaitons", "REMOTE CONFIG getRemoteConfigLongValue: remote config not initialized");
            return 0L;
        }

        return remoteConfig.getLong(key);
    }

    public static String getRemoteConfigStringValue (String key) {

        if (remoteConfig == null) {
            Log.i("WordConnectAssocaitons", "REMOTE CONFIG getRemoteConfigStringValue: remote config not initialized");
            return "";
        }

        return remoteConfig.getString(key);
    }

    /** End Remote Config Methods **/



    /**
     * Begin Firebase App Instance Id Methods
     **/
    public static void fetchFirebaseAppInstanceId() {
        // The id is not returned but handed to setFirebaseAppInstanceId when the task completes. A
        // failed task makes getResult throw; the exception is printed and appInstanceId is left
        // unchanged.
        try {
            firebaseAnalytics.getAppInstanceId().addOnCompleteListener(activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    try {
                        String instanceId = task.getResult();
                        setFirebaseAppInstanceId(instanceId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the id and pushes it to Flutter as a JSON object with route psUtil, action
     * firebaseAppInstanceId and the id under data. A null id is sent as the text "null" because of
     * the string concatenation.
     */
    public static void setFirebaseAppInstanceId(String id) {
        appInstanceId = id;
        try {
            JSONObject data = new JSONObject();
            data.put("route", "psUtil");
            data.put("action", "firebaseAppInstanceId");
            data.put("data", ""+Analytics.appInstanceId);
            FlutterGameBridge.sendCallBack(data.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Only starts the lookup; callers receive the id later through the Flutter callback.
     */
    public static void getFirebaseAppInstanceId() {
        fetchFirebaseAppInstanceId();
    }
    /** End Firebase App Instance Id Methods **/



    public static void alarmErrorEvent(String scheduleMode) {
        Bundle params = new Bundle();
        params.putString("type", scheduleMode);
        firebaseAnalytics.logEvent("alarm_error", params);
    }

    public static void alarmEvent(String scheduleMode) {
        Bundle params = new Bundle();
        params.putString("type", scheduleMode);
        firebaseAnalytics.logEvent("alarm", params);
    }

    /**
     * Uses the same "alarm" event name as alarmEvent, adding a day parameter.
     */
    public static void alarmEventFor(String day, String scheduleMode) {
        Bundle params = new Bundle();
        params.putString("day", day);
        params.putString("type", scheduleMode);
        firebaseAnalytics.logEvent("alarm", params);
    }

    public static void bannerEventFor(String state) {
        Bundle params = new Bundle();
        params.putString("status", state);
        firebaseAnalytics.logEvent("BannerAds", params);
    }

    /**
     * Crashes are counted through TrackingManager rather than Crashlytics, with "1" in the eighth
     * argument position.
     */
    public static void crashEvent(String type, String message, String trace) {
        TrackingManager.trackCounter("crash", type, message, trace, "", "", "", "1", "");
    }

    /**
     * Joins the ten arguments with semicolons into one Crashlytics log line via sendReport. For
     * example ("lvl","1","a","b","c","d","e","dim",3,"m") becomes "lvl;1;a;b;c;d;e;dim;3;m", and a
     * null string argument appears as "null".
     */
    public static void customEvent(String event, String quantity, String label, String value1, String value2, String value3,
                                   String value4, String logDimension, int logCount, String logMetrics) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(event);
        stringBuilder.append(";");
        stringBuilder.append(quantity);
        stringBuilder.append(";");
        stringBuilder.append(label);
        stringBuilder.append(";");
        stringBuilder.append(value1);
        stringBuilder.append(";");
        stringBuilder.append(value2);
        stringBuilder.append(";");
        stringBuilder.append(value3);
        stringBuilder.append(";");
        stringBuilder.append(value4);
        stringBuilder.append(";");
        stringBuilder.append(logDimension);
        stringBuilder.append(";");
        stringBuilder.append(logCount);
        stringBuilder.append(";");
        stringBuilder.append(logMetrics);
        sendReport(stringBuilder.toString());
    }

    /**
     * Passes an empty source, so the once-only preference key is "_" plus the level, e.g. "_12"
     * for level "12".
     */
    public static void incentLevelComplete(String level, String token) {
        triggerAdjustCustomEvent(level, "", token);
    }

    /**
     * A null source drops the event entirely, while other null attribution fields are sent as
     * empty strings. The caller's event string is used as the Firebase event name.
     */
    public static void install(String event, String source, String medium, String term, String content, String campaign) {

        if (source == null) {
            return;
        }

        if (medium == null) {
            medium = "";
        }

        if (term == null) {
            term = "";
        }

        if (content == null) {
            content = "";
        }

        if (campaign == null) {
            campaign = "";
        }

        try {
            if (firebaseAnalytics == null) {
                Log.i("WordConnectAssocaitons", "Null objects while tracking installs");
                return;
            }
            Bundle params = new Bundle();
            params.putString("source", source);
            params.putString("medium", medium);
            params.putString("term", term);
            params.putString("content", content);
            params.putString("campaign", campaign);
            firebaseAnalytics.logEvent(event, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires the Adjust install event with token 5mjazf at most once per syncId, remembered by the
     * GamePrefs flag "install_" + syncId. For example, syncId "77" uses key "install_77", and a
     * second call with "77" only records the first counter.
     */
    public static void installEvent(String refId, String syncId) {
        SharedPreferences sp = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        boolean isLogout = false;
        String installFlagPref = "install_" + syncId;
        // If any stored preference key contains the token string, the reported event type switches
        // from install to logout.
        for(Map.Entry entry: sp.getAll().entrySet()) {
            if(entry.getKey().toString().contains("5mjazf")) {
                isLogout = true;
                break;
            }
        }
        String event = "install";
        if(isLogout) {
            event = "logout";
        }
        // Recorded before the check; the sixth argument is "true" when this call is about to fire
        // the event (flag not yet set) and "false" otherwise.
        TrackingManager.trackCounterImmediate("runtime", "adjust_event", "custom_install", "native_1", ""+true, ""+!sp.getBoolean(installFlagPref, false), refId + "_" + syncId, "", "");
        if(!sp.getBoolean(installFlagPref, false)) {
            // The same string serves as the Adjust event token and as the substring searched for
            // in the key scan above.
            AdjustEvent adjustEvent = new AdjustEvent("5mjazf");
            adjustEvent.addPartnerParameter("refid", refId);
            adjustEvent.addPartnerParameter("gid", "42");
            adjustEvent.addPartnerParameter("cli", "" + 0);
            adjustEvent.addPartnerParameter("b", "" + NativeBridge.getVersionCode());
            adjustEvent.addPartnerParameter("evty", "" + event);
            adjustEvent.addPartnerParameter("syncid", syncId);
            adjustEvent.addPartnerParameter("dtflag", "" + FlutterGameBridge.getDTFlag());
            Adjust.trackEvent(adjustEvent);
            Log.d("WordConnectAssocaitons", "Adjust: firing custom install event 5mjazf with refid::" + refId + " sync id: " + syncId);
            TrackingManager.trackCounterImmediate("runtime", "adjust_event", "custom_install", "native_2", "", "", refId + "_" + syncId, "", "");
            // The flag is written only after trackEvent, and apply persists it asynchronously.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(installFlagPref, true);
            editor.apply();
        }
    }

    public static void interstitialEventFor(String state) {
        Bundle params = new Bundle();
        params.putString("status", state);
        firebaseAnalytics.logEvent("interstitialAds", params);
    }

    public static void invite(String type, String from, int count) {

        Bundle params = new Bundle();
        params.putString("method", type);
        params.putString("screen", from);
        params.putInt("count", count);
        firebaseAnalytics.logEvent("invite", params);
    }

    public static void levelEnd(String levelName, String levelType, String userId, int score, boolean success) {
        // The Crashlytics key holds the last level name so later crash reports show where play
        // stopped.
        crashlytics.setCustomKey("level_end", levelName);
        Bundle params = new Bundle();
        params.putString("level", levelName);
        params.putInt("score", score);
        params.putBoolean("success", success);
        firebaseAnalytics.logEvent("level_end", params);
    }

    public static void levelStart(String levelName, String levelType, String userId) {
        crashlytics.setCustomKey("level_start", levelName);
        Bundle params = new Bundle();
        params.putString("level", levelName);
        firebaseAnalytics.logEvent("level_start", params);
    }

    /**
     * The annotation records Firebase's 1 to 40 character limit on event names; nothing in this
     * method checks it.
     */
    public static void logEvent(@Size(min = 1L,max = 40L)@NonNull String event, @Nullable Bundle params) {
        firebaseAnalytics.logEvent(event, params);
    }

    /**
     * Uses a fresh getInstance rather than the crashlytics field, so it does not depend on init,
     * and swallows any failure.
     */
    public static void logException(Throwable ex) {
        try {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {

        }
    }

    public static void login(String type, String userId, boolean success){
        Bundle params = new Bundle();
        params.putString("screen", userId);
        params.putBoolean("success", success);
        firebaseAnalytics.logEvent("login", params);
    }

    public static void notifNotSentEventFor(String day, String notifType, String reason) {
        Bundle params = new Bundle();
        params.putString("day", day);
        params.putString("type", notifType);
        params.putString("reason", reason);
        firebaseAnalytics.logEvent("alarm_not_sent_", params);
    }

    public static void notifSentEventFor(String day, String notifType, String title, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("day", day);
        params.putString("type", notifType);
        params.putString("name", title);
        params.putString("graphic", imageUrl);
        firebaseAnalytics.logEvent("alarm_sent_", params);
    }

    public static void offerwallEventFor(String state, String offerwallProvider) {
        Bundle params = new Bundle();
        params.putString("status", state);
        params.putString("offerwallType", offerwallProvider);
        firebaseAnalytics.logEvent("offerwallAds", params);
    }

    public static void purchase(boolean isSuccess, float amountSpent, String currency, String productName,
                                String productId, String transactionId, String macaddress, String phone,
                                String podId){

        // Only successful purchases are reported. Revenue goes to Adjust, and a Firebase purchase
        // event carries value, currency and transaction id, with the float amount widened to
        // double.
        if(isSuccess) {
            AdjustEvent adjustEvent = new AdjustEvent("");
            adjustEvent.setRevenue(amountSpent, currency);
            Adjust.trackEvent(adjustEvent);
            Bundle params = new Bundle();
            params.putDouble("value", amountSpent);
            params.putString("currency", currency);
            params.putString("transaction_id", transactionId);
            firebaseAnalytics.logEvent("purchase", params);
        }
    }

    public static void purchaseBegin(float amountSpent, String currency, String paymentMethod,
                                     String items, String productType) {
        Bundle params = new Bundle();
        params.putDouble("value", amountSpent);
        params.putString("currency", currency);
        firebaseAnalytics.logEvent("begin_checkout", params);
    }

    public static void rating(int rating, String source) {
        Bundle params = new Bundle();
        params.putInt("rate", rating);
        params.putString("item_name", source);
        firebaseAnalytics.logEvent("rating", params);

    }

    public static void refIdMissing(int level){
        // Adds NativeBridge's online check to the event alongside the level number.
        boolean isOnline = NativeBridge.isOnline();
        Bundle params = new Bundle();
        params.putInt("level", level);
        params.putBoolean("online", isOnline);
        firebaseAnalytics.logEvent("RefIdMissing", params);
    }

    public static void screenView(String screeName) {
        // Besides the view_item event, sets the Crashlytics "screen" key so later crash reports
        // carry the last screen logged.
        crashlytics.setCustomKey("screen", screeName);
        Bundle params = new Bundle();
        params.putString("item_name", screeName);
        firebaseAnalytics.logEvent("view_item", params);
    }

    /**
     * Sends the same refid, gid, cli and build values that the Adjust events carry, but as
     * Firebase parameters (gid, cli and b as integers) under a caller-chosen event name.
     */
    public static void sendFirebaseCustomEvent(String action,String refId){
        Bundle params = new Bundle();
        params.putString("refid", refId);
        params.putInt("gid", 42);
        params.putInt("cli", 0);
        params.putInt("b", NativeBridge.getVersionCode());
        firebaseAnalytics.logEvent(action, params);
    }

    public static void sendFirebaseErrorEvents(String action,String refId){
        Bundle params = new Bundle();
        params.putString("SpriteName", refId);
        firebaseAnalytics.logEvent(action, params);
    }

    public static void sendFirebasePositionEvents(String action,String refId){
        Bundle params = new Bundle();
        params.putString("ScreenName", refId);
        firebaseAnalytics.logEvent(action, params);
    }

    public static void sendFirebaseScreenErrorEvent(String action){
        Bundle params = new Bundle();
        params.putString("Updating", action);
        firebaseAnalytics.logEvent("ScreenUpdateError", params);
    }

    /**
     * If Crashlytics logging throws, for example while crashlytics is still null, a debug counter
     * is recorded instead.
     */
    public static void sendReport(String message) {
        try {
            crashlytics.log(message);
        } catch (Exception ex) {
            TrackingManager.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
        }
    }

    /**
     * Same fallback as sendReport, under a different counter name.
     */
    public static void setAppOpen(){
        try{
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
        }catch (Exception ex){
            TrackingManager.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
        }
    }

    /**
     * Values become Crashlytics custom keys attached to later reports. lang is stored under
     * "country" and networkType under "online".
     */
    public static void setDeviceInfo(String arch, String width, String height, String model, String dpi,
                                     String lang, String networkType) {
        crashlytics.setCustomKey("cpu_arch", arch);
        crashlytics.setCustomKey("device_width", width + "");
        crashlytics.setCustomKey("device_height", height + "");
        crashlytics.setCustomKey("device_model", model);
        crashlytics.setCustomKey("country", lang);
        crashlytics.setCustomKey("online", networkType + "");
    }

    /**
     * The ref id is both the Crashlytics user id and a "rid" custom key.
     */
    public static void setUserId(String rid) {
        crashlytics.setUserId(rid);
        crashlytics.setCustomKey("rid", rid);
    }

    public static void setUserProperty(String name, String value) {
        if(firebaseAnalytics == null) {
            Log.i("WordConnectAssocaitons", "setUserProperty: firebase analytics not initialized");
            return;
        }

        firebaseAnalytics.setUserProperty(name, value);
    }

    public static void share(String method, String itemName, String contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString("method", method);
        params.putString("item_name", itemName);
        params.putString("content_type", contentType);
        params.putString("item_id", itemId);
        firebaseAnalytics.logEvent("share", params);
    }

    public static void signUp(String method, String userId, boolean success){
        Bundle params = new Bundle();
        params.putString("method", method);
        params.putString("rid", userId);
        params.putBoolean("success", success);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    public static void syncFabricEvent(String event, String value) {
    }

    /**
     * Fires triggerAdjustEvent once per source and level pair, remembered in GamePrefs under
     * source + "_" + levelName. The level fills the refid parameter, the token the event token,
     * and the source the ts parameter.
     */
    public static void triggerAdjustCustomEvent(final String levelName, final String source, final String token) {

        SharedPreferences sp = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        String incentLevelPref = source + "_" + levelName;

        if (sp == null) {
            return;
        }

        // The flag is set only after the event is handed to Adjust, so a repeat call with the same
        // pair sends nothing.
        if (!sp.getBoolean(incentLevelPref, false)) {
            triggerAdjustEvent(levelName, token, source);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(incentLevelPref, true);
            editor.apply();
        }
    }

    /**
     * The timestamp is attached both as a callback parameter and as a partner parameter, which
     * Adjust delivers through separate channels.
     */
    public static void triggerAdjustEvent (final String refId, final String eventToken, final String timestamp) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addPartnerParameter("refid", refId);
        adjustEvent.addPartnerParameter("gid", "42");
        adjustEvent.addPartnerParameter("cli", "" + 0);
        adjustEvent.addPartnerParameter("b", "" + NativeBridge.getVersionCode());
        adjustEvent.addCallbackParameter("ts", timestamp);
        adjustEvent.addPartnerParameter("ts", timestamp);
        Adjust.trackEvent(adjustEvent);
        Log.d("WordConnectAssocaitons", "Adjust: firing adjust event with refid::" + refId);
    }

    /**
     * Same fixed gid, cli and build parameters without refid or timestamp; the argument is the
     * Adjust event token itself.
     */
    public static void triggerAdsAdjustEvents(String event) {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        adjustEvent.addPartnerParameter("gid", "42");
        adjustEvent.addPartnerParameter("cli", "" + 0);
        adjustEvent.addPartnerParameter("b", "" + NativeBridge.getVersionCode());
        Adjust.trackEvent(adjustEvent);
    }

    public static void updateVirtualCurrency(String event, int amountSpent, String itemName, String itemId) {
    }

    public static void userSyncEnd(boolean hasRefId, String action, boolean success) {
        Bundle params = new Bundle();
        params.putBoolean("hasRefId", hasRefId);
        params.putString("action", action);
        params.putBoolean("success", success);
        firebaseAnalytics.logEvent("SyncEndUser", params);
    }

    public static void userSyncStart(boolean hasRefId) {
        Bundle params = new Bundle();
        params.putBoolean("hasRefId", hasRefId);
        firebaseAnalytics.logEvent("SyncStartUser", params);
    }

    public static void videoEventFor(String state) {
        Bundle params = new Bundle();
        params.putString("status", state);
        firebaseAnalytics.logEvent("videoAds", params);
    }

}
