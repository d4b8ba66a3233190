/*
 * Schedules local notification alarms through AlarmManager and offers device helpers to the game.
 * setContext must run first, because the scheduling, cancelling, path and settings methods read
 * the static appContext. setupDailyAlarm clears request codes 1 to 14 except 5 and sets repeating
 * slot alarms for types 3 and 4. For the v2 group it then hands off to NotifScheduler, whose
 * condition classes set one-shot alarms through setTimestampNotifAlarm. Each alarm is a broadcast
 * to AlarmReceiver whose request code is the notification type, so scheduling a type again
 * replaces its previous alarm.
 */
package app.notif;

import analytics2.Analytics;
import analytics2.NativeBridge;
import analytics2.TrackingManager;
import calratro.CalraTro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.utils.Logger;

import in.mellavo.AlarmReceiver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifAlarms {

    /**
     * Application context shared by the static methods here; null until setContext is called.
     */
    public static Context appContext;

    public static void setContext(Context context){

        appContext = context;
    }

    /**
     * Starts the fetches of the advertising id, the Firebase app instance id and the FCM token;
     * nothing is returned here.
     */
    public static void init(){
        NativeBridge.fetchAdvId();
        Analytics.fetchFirebaseAppInstanceId();
        NativeBridge.getFCMToken();
    }

    public static int getDayOfYear(){
        Calendar cal = Calendar.getInstance();
        int doy = cal.get(Calendar.DAY_OF_YEAR);
        return doy;
    }

    public static void checkAndSetDailyDashNotif() {
    }

    /**
     * Without a context it only logs and returns. If GameState cannot be obtained, the error is
     * logged and the method returns before anything is cancelled, so existing alarms stay in
     * place.
     */
    public static void setupDailyAlarm(){

        if (appContext == null) {
            Log.i("WordConnectAssocaitons","notif: Context not set in setupDailyAlarm");
            return;
        }
        GameState gameState = null;
        try{
            if(!GameState.isContextSet()){
                GameState.setContext(appContext);
            }
            gameState =  GameState.get();
        }
        catch (Exception e){
            Analytics.logException(e);
            Log.i("WordConnectAssocaitons","notif: game state not available in setupDailyAlarm");
            return;
        }

        // Clears the earlier alarms before scheduling, so ones the v2 scheduler will not set again
        // do not fire; the test code 5 is kept.
        cancelAlarmsInRange(1, 15);

        int notifRandomMinute = gameState.getNotifRandomMinute();
        // One params object serves both slots; setSlotNotifAlarm writes it into the intent before
        // the next call overwrites "type", so each alarm carries its own type.
        JSONObject alarmParam = new JSONObject();

        // Type 3 goes at 13:mm and type 4 at 19:mm, both with the same per-user random minute from
        // GameState.
        setSlotNotifAlarm(3, 13, 0, notifRandomMinute, 0, alarmParam);
        setSlotNotifAlarm(4, 19, 0, notifRandomMinute, 0, alarmParam);
        // the remaining notifications are scheduled only for users in the v2 group
        if(gameState.getIsInNotifOptsV2()){
            NotifScheduler.setGame(gameState);
            NotifScheduler.sendNextNotif();
        }
    }

    /**
     * Builds a broadcast for AlarmReceiver whose "info" extra is params as JSON plus "type" and
     * "setTime", with notifType as the request code, then picks the next occurrence of
     * hour:minute:second. Type 5 gets a single RTC alarm; every other type gets an inexact daily
     * repeat starting at that time. Returns true in every case.
     */
    public static boolean setSlotNotifAlarm( int notifType, int hour, int offset, int minute, int second, JSONObject params){

        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            params.put("type", notifType);
            params.put("setTime", Long.toString(NativeBridge.getCurrentTimestamp()));
        } catch (Exception e) {
            Analytics.logException(e);
        }

        Bundle bundle = new Bundle();
        bundle.putString("info", params.toString());
        intent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the newest params are delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notifType, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // Example: minute 50 with offset 15 gives 65, so hour goes up by one and minute becomes 5.
        if(offset != 0){
            minute = minute + offset;
            // carry a minute overflow into the hour
            if(minute >= 60){

                hour = hour + 1;
                minute %= 60;
            }
        }

        Calendar calendar = Calendar.getInstance();

        // Example: at 14:05 a 13:xx slot has passed and moves to tomorrow, while at 12:59 it stays
        // today. Type 5 is excluded because its time is only seconds ahead.
        int currentHOD = calendar.get(Calendar.HOUR_OF_DAY);

        // a slot already passed today is moved to tomorrow, except for the test notification
        if(
                ((currentHOD == hour && calendar.get(Calendar.MINUTE) >= minute) || (currentHOD > hour))
                         && notifType != 5){
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        if(notifType == 5) {
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
        else {
            alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        Log.i("WordConnectAssocaitons","notif: Setting up alarm in Android: "+ notifType + " "+calendar.getTime());
        return true;
    }

    /**
     * timestamp is in milliseconds and offsetMin moves the alarm earlier; for example, offsetMin
     * 10 fires 600000 ms before timestamp. If the computed time is not in the future, it returns
     * false and leaves any existing alarm for this type untouched.
     */
    public static boolean setTimestampNotifAlarm( int notifType, long timestamp, int offsetMin){

        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        JSONObject params = new JSONObject();
        try {
            params.put("type", notifType);
            params.put("setTime", Long.toString(NativeBridge.getCurrentTimestamp()));
        } catch (Exception e) {
            Analytics.logException(e);
        }

        Bundle bundle = new Bundle();
        bundle.putString("info", params.toString());
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notifType, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp - offsetMin * 60000);
        if(calendar.compareTo(Calendar.getInstance()) > 0) { // will only set alarm now if the alarm time is later

            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

            Log.i("WordConnectAssocaitons","notif: Setting up alarm in Android: "+ notifType + " "+calendar.getTime());
            return true;
        }
        return false;
    }

    /**
     * Schedules type 5 five seconds from now, carrying id as "testNotifType". Passing the current
     * clock fields through setSlotNotifAlarm works because type 5 is never moved to tomorrow and
     * gets a single alarm.
     */
    public static void sendTestNotif(int id){

        int offsetToSet = 5;

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, offsetToSet);

        JSONObject params = new JSONObject();
        try {
            params.put("testNotifType", id);
        } catch (Exception e) {
            Analytics.logException(e);
        }

        setSlotNotifAlarm(5 ,
                calendar.get(Calendar.HOUR_OF_DAY), 0,
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), params);
    }

    /**
     * The upper bound is exclusive and code 5 is skipped, so (1, 15) cancels 1 to 4 and 6 to 14.
     * The rebuilt intent matches the scheduled ones by component and request code; cancel ignores
     * extras. The first failure is tracked and ends the loop, leaving the remaining codes as they
     * were.
     */
    public static void cancelAlarmsInRange(int min, int max) {

        Log.d("WordConnectAssocaitons","notif: cancelling older pending alarms in range " + min + ":" + max);

        for (int i = min; i < max; i++) {
            if(i==5){
                continue;
            }
            try {
                Intent intent = new Intent(appContext, AlarmReceiver.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                TrackingManager.trackCounterNative("local", "alarm", e.toString(), "fail_cancel", "", "", "", "", "");
                Log.d("WordConnectAssocaitons","notif: some error occured while cancelling alarms");
                return;
            }
        }
    }

    /**
     * "obj.function" reaches Dart as route obj and action function, with the arguments as data.
     * It waits in CalraTro's queue while the channels are not ready.
     */
    public static boolean sendJSCallBack(String fromQArrayStr, String jsonArgs) {
        // Splits at the first dot, so "a.b.c" gives route "a" and action "b.c". jsonArgs is stored
        // as a string value. Returns false only when building the JSON fails.
        int dot = fromQArrayStr.indexOf('.');
        JSONObject message = new JSONObject();
        try {
            message.put("route", fromQArrayStr.substring(0, dot));
            message.put("action", fromQArrayStr.substring(dot + 1));
            message.put("data", jsonArgs);
        } catch (JSONException e) {
            return false;
        }
        CalraTro.sendDataToFlutterModule(message.toString(), false, true);
        return true;
    }

    /**
     * Reads the capacity percentage (0 to 100) through the current activity, so an activity must
     * be present.
     */
    public static float getBatteryLevel() {
        Activity curAct = CalraTro.currentActivity;
        BatteryManager bm = (BatteryManager)curAct.getSystemService(Context.BATTERY_SERVICE);
        return (float) bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * The parent of getFilesDir is the app's private data directory; the two path helpers below
     * build on it.
     */
    public static String getFilesDirPath() {
        return appContext.getFilesDir().getParentFile().getAbsolutePath();
    }

    public static String getFlutterFilePath(String filename) {
        // Example: "data.json" gives <data dir>/app_flutter/flutter-data.json.
        return getFilesDirPath() + "/app_flutter/flutter-" + filename;
    }

    public static String getDownloadedFilePath(String filename) {
        return getFilesDirPath() + "/app_flutter/42/" + filename;
    }

    /**
     * Appends "\n" after each line read, so non-empty output always ends with a newline and \r\n
     * endings come back as \n. An empty stream gives "", and a read error is logged and also gives
     * "".
     */
    public static String convertStreamToString(java.io.InputStream is) {
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (Exception ex) {
            Log.i("WordConnectAssocaitons", "game: convertStreamToString exception " + ex.getMessage());
            return "";
        }
    }

    public static Context getContext(){
        return appContext;
    }

    /**
     * Does nothing when setContext has not run; otherwise adds FLAG_KEEP_SCREEN_ON to the current
     * activity's window.
     */
    public static void keepScreenOn(){
        if (appContext != null) {
            Activity act = CalraTro.currentActivity;
            Window wind = act.getWindow();
            wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("wakelock: enabled", "wakelock: enabled");
        }
    }

    /**
     * Determines if two timestamps fall on the same calendar day
     * when converted to the system default time zone.
     *
     * @param ts1 First timestamp (seconds since epoch)
     * @param ts2 Second timestamp (seconds since epoch)
     * @return true if both timestamps represent the same local calendar date
     */
    public static boolean areSameDay(long ts1, long ts2) {
        ZoneId zone = ZoneId.systemDefault();

        LocalDate date1 = Instant.ofEpochSecond(ts1)
                .atZone(zone)
                .toLocalDate();

        LocalDate date2 = Instant.ofEpochSecond(ts2)
                .atZone(zone)
                .toLocalDate();

        return date1.equals(date2);
    }

    /**
     * Example at 22:30:15 local time: 86400 - 79200 - 1800 - 15 = 5385 seconds are added to the
     * current timestamp. The result is in seconds; the time of day comes from the device clock,
     * while the base comes from NativeBridge.
     */
    public static long getTomorrowsMidnightTimestamp() {
        // Current local time
        Calendar calendarEod = Calendar.getInstance();

        // Calculate seconds to midnight
        long secondsToEod = 24 * 60 * 60                   // Seconds in a day
                - calendarEod.get(Calendar.HOUR_OF_DAY) * 60 * 60 // Hours to seconds
                - calendarEod.get(Calendar.MINUTE) * 60           // Minutes to seconds
                - calendarEod.get(Calendar.SECOND);               // Seconds

        // Getting seconds to add
        long secondsToAdd = secondsToEod;

        // Get current timestamp
        long eod = NativeBridge.getCurrentTimestamp();

        // Add seconds till the end of day
        return eod + secondsToAdd;
    }

    public static void openGameSettingsPage() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
        safedkContextStartActivity(appContext, intent);
    }

    /**
     * Logs the call, returns silently for a null intent, and otherwise starts the activity from
     * the given context.
     */
    public static void safedkContextStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
            return;
        context.startActivity(intent);
    }

    /**
     * On failure it logs the task's exception and returns; on success the result is cast to String
     * and logged.
     */
    public static void logFcmTokenResult(Task task) {
        if (!task.isSuccessful()) {
            Log.w("WordConnectAssocaitons", "push notifs: Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = (String) task.getResult();

        String msg = "push notifs: fcm token: " + token;
        Log.d("WordConnectAssocaitons", msg);
    }

    /**
     * Logs the current FCM registration token.
     */
    public static void logFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener((task) -> logFcmTokenResult(task));
    }

    public static void cancelAllNotifications() {
        NotificationManager nMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    // this function logs last session exit reason when available
    public static void trackLastSessionCloseReason() {
        // Runs only on API 30 and above. Passing pid 0 and maxNum 0 asks for all recorded exits of
        // this package, most recent first, so only the latest is sent as an immediate
        // "app_close_reason" counter. Any exception is sent as "app_close_reason_err" instead.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                String ps = appContext.getPackageName();
                List<ApplicationExitInfo> applicationExitInfoList = mActivityManager.getHistoricalProcessExitReasons(ps, 0, 0);

                if (applicationExitInfoList.iterator().hasNext()) {
                    ApplicationExitInfo applicationExitInfo = applicationExitInfoList.iterator().next();
                    Log.d("WordConnectAssocaitons", "exit info: " + "reason: " + applicationExitInfo.getReason() + ", timestamp: " + applicationExitInfo.getTimestamp() + ", description: " + applicationExitInfo.getDescription());
                    TrackingManager.trackCounterImmediate("debug", "app_close_reason", String.valueOf(applicationExitInfo.getReason()), String.valueOf(applicationExitInfo.getTimestamp()), applicationExitInfo.getDescription(), "", "", "", "");
                }
            }
        } catch (Exception e) {
            TrackingManager.trackCounterImmediate("debug", "app_close_reason_err", e.toString(), "", "", "", "", "", "");
        }
    }
}
