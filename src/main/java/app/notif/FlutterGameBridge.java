/*
 * Static bridge between the Flutter engine and the Android side. MainActivity forwards its
 * lifecycle and intents here, Dart method calls are dispatched by handleDartCall, and results go
 * back to Flutter either through CalraTro, for JSON carrying a route, or through
 * NotifAlarms.sendJSCallBack. It also tracks local and push notification clicks, posts the
 * build-update notification, stores Flutter-side files, and holds A/B experiment flags. Shared
 * static state (appContext, mainActivity, game, experimentData, cmpUserCache) is filled by
 * setActivity, setContext or initLocalStorage. Those must run before any method that reads a
 * context, the activity or game.
 */
package app.notif;

import analytics2.Analytics;
import analytics2.NativeBridge;
import analytics2.ServerRequest;
import analytics2.TrackingManager;

import app.lanvitec.ContactsSharingHelper;
import app.resources.ColorResources;
import app.resources.DrawableResources;
import app.resources.IntegerResources;
import app.resources.StringResources;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.RemoteMessage;

import calratro.CalraTro;

import in.mellavo.AlarmReceiver;
import in.mellavo.wordtrip.association.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/** Bridge class between Flutter Engine and native code */
public class FlutterGameBridge {
    /**
     * Set by setActivity together with appContext. setFlutterBannerBackgroundColor and the
     * shortcut branch of handleIntent read it, so both need setActivity to have run first.
     */
    public static MainActivity mainActivity;
    /**
     * Context used by the notification, alarm and storage helpers here. Whichever of setContext,
     * initLocalStorage, setupLocalBuildUpdateNotification or setActivity ran last decides its
     * value.
     */
    public static Context appContext;
    /**
     * Loaded in setActivity from GameState.get(). It keeps its previous value (null at first) if
     * loading throws. isCMPVariantUser and the adjust cases of handleDartCall read it.
     */
    public static GameState game;

    public static boolean appInBackground;
    /**
     * Cancelled and set back to null by endAppPauseTimer whenever the activity returns.
     */
    public static Timer pauseTimer;

    /**
     * A/B experiment variants sent from Dart, keyed by cmpConsentKey and wakeLockKey. Each value
     * is an Integer, or null when Dart sent no such argument.
     */
    public static HashMap experimentData = new HashMap();
    public static String cmpConsentKey = "cmp_consent";
    public static String wakeLockKey = "wakelock";
    /**
     * Null means isCMPVariantUserCached has not computed the answer yet. Once set, it stays for
     * the life of the process.
     */
    public static Boolean cmpUserCache = null;

    public static boolean getIsFlutterGame()
    {
        return true;
    }

    public static boolean getDTFlag()
    {
        return false;
    }

    public static Map<String, Object> getRemoteConfigsMapDefaults()
    {
        HashMap<String, Object> remoteConfigDefaults = new HashMap<>();
        return remoteConfigDefaults;
    }

    public static int getRemoteConfigsXMLDefaults()
    {
        return -1;
    }

    public static String getForceUpdateString() {
        return "2";
    }

    public static int getPushNotifIcon(){
        return IntegerResources.NOTIF_SMALL_ICON;
    }

    public static int getPushNotifLayout(boolean isBigView) {
        if (isBigView) {
            return 0;
        } else {
            return 0;
        }
    }

    public static int getPushNotifImage(boolean isSummary){
        return 0;
    }

    public static String getPushNotifChannelName(){
        Resources resource = appContext.getResources();
        // Reads through appContext, so a context must have been set before this is called.
        return resource.getString(StringResources.NOTIF_CHANNEL_NAME);
    }

    public static boolean getIsAppInBackground() { return appInBackground; }

    public static int getBuildNum()
    {
        return NativeBridge.getVersionCode();
    }

    public static MainActivity getActivity() { return mainActivity; }

    /**
     * Data that names its own route goes to Flutter as it is; other data goes to the object and
     * function the event names, as NotifAlarms.sendJSCallBack sends it.
     */
    public static boolean sendCallBack(String event, String data) {
        // A payload that is not a JSON object, such as a plain number, throws here and falls
        // through to NotifAlarms. A JSON object with no route key also falls through.
        try {
            if (new JSONObject(data).has("route")) {
                CalraTro.sendDataToFlutterModule(data, false, true);
                return true;
            }
        } catch (JSONException notAnObject) {
        }
        return NotifAlarms.sendJSCallBack(event, data);
    }

    /**
     * For payloads already known to carry a route. It does not parse the data and always reports
     * success.
     */
    public static boolean sendCallBack(String data) {
        CalraTro.sendDataToFlutterModule(data, false, true);
        return true;
    }

    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage, NotificationManager notificationManager) {
    }

    /**
     * Local storage is the Flutter side's folder: each identifier is the file
     * app_flutter/flutter-<identifier>, as NotifAlarms.getFlutterFilePath names it.
     */
    public static boolean initLocalStorage(Context context) {
        // Both contexts are set first because the folder path comes from
        // NotifAlarms.getFilesDirPath. Returns true when the folder already exists or was created,
        // and false only when mkdirs fails.
        setContext(context);
        NotifAlarms.setContext(context);
        File folder = new File(NotifAlarms.getFilesDirPath(), "app_flutter");
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Replaces any earlier content, since FileOutputStream without append truncates the file.
     * Failures are logged and reported as false rather than thrown.
     */
    public static boolean saveToLocalStorage(String identifier, String data) {
        File file = new File(NotifAlarms.getFlutterFilePath(identifier));
        // The result of mkdirs is ignored. If the folder still cannot be made, opening the stream
        // throws and the catch returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Null when nothing is stored under the identifier.
     */
    public static String loadFromLocalStorage(String identifier) {
        File file = new File(NotifAlarms.getFlutterFilePath(identifier));
        if (!file.exists()) {
            return null;
        }
        // A file that exists but cannot be read also yields null, so callers see the same result
        // as for an identifier that was never stored.
        try (FileInputStream in = new FileInputStream(file)) {
            return NotifAlarms.convertStreamToString(in);
        } catch (Exception e) {
            Analytics.logException(e);
            return null;
        }
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    public static void onCreate() {}
    /**
     * Back in the foreground, this clears pending local notifications and the crux alarm that
     * onStop scheduled.
     */
    public static void onResume() {
        AlarmReceiver.setAppPaused(false);
        NotifAlarms.cancelAllNotifications();
        CruxHolder.cancelCruxAlarmAction(appContext);
    }
    public static void onStart() {}
    public static void onPause() {
    }
    /**
     * Records the background time that shouldGameRestart compares against. It then marks the app
     * paused and arms the crux alarm that onResume cancels.
     */
    public static void onStop() {
        setActivityBackgroundTime(NativeBridge.getCurrentTimestamp());
        AlarmReceiver.setAppPaused(true);
        CruxHolder.scheduleCruxAlarmAction(appContext);
    }
    public static void onDestroy() {}
    public static void onBackPressed() {}

    /**
     * Dispatches on the "a" argument and returns the text sent back to Dart. That is "true" for
     * completed actions, the battery level as a decimal string, or null when no case matches the
     * action.
     */
    public static String handleDartCall(MethodCall call) {
        String action = call.argument("a");
        String response = null;

        Log.i("WordConnectAssocaitons", "flutter GameSpecific handle Dart Call - action:" + action);

        switch(action) {
            case "setupDailyAlarm":
                NotifAlarms.setupDailyAlarm();
                response = "true";
                break;
            case "experiment":
                parseExperimentData(call);
                response = "true";
                break;
            case "getBatteryLevel":
                response = NotifAlarms.getBatteryLevel() + "";
                break;
            case "gameSettingsPage":
                NotifAlarms.openGameSettingsPage();
                response = "true";
                break;
            case "sendTestNotif":
                NotifAlarms.sendTestNotif(call.argument("n"));
                response = "true";
                break;
            case "adjustEvent":
                // Only the first referral id sticks: the game's id is set while it is still empty,
                // and later events keep the stored one. Each event is still sent to Analytics with
                // its own refid.
                if(game != null && game.getTrackingRefId().equals("")) {
                    game.setTrackingRefId((String) call.argument("refid"));
                }

                Analytics.triggerAdjustEvent((String) call.argument("refid"), (String) call.argument("eventToken"), (String) call.argument("duration"));

                TrackingManager.trackCounterImmediate("runtime", "adjust_event", (String) call.argument("eventName"), "native", "", "", "", "", "");
                response = "true";
                break;
            case "adjustCustomInstall":
                // Missing arguments become empty strings, so installEvent and setTrackingRefId
                // receive text rather than null.
                String userId = call.argument("syncId");
                if(userId == null) {
                    userId = "";
                }
                String adjustInstallReferralId = call.argument("refid");
                if(adjustInstallReferralId == null) {
                    adjustInstallReferralId = "";
                }
                if(game != null && game.getTrackingRefId().equals("")) {
                    game.setTrackingRefId(adjustInstallReferralId);
                }

                Analytics.installEvent(adjustInstallReferralId, userId);

                // analytics event
                TrackingManager.trackCounterImmediate("runtime", "adjust_event", (String) call.argument("eventName"), "native", "", "", "", "", "");
                response = "true";
                break;

            case "adjustPurchaseVerification":
                // A new verifier is made per call. price is read with a Double cast, so Dart has
                // to send it as a floating-point value.
                PurchaseVerifier purchaseVerifier = new PurchaseVerifier();
                purchaseVerifier.adjustPurchaseVerification((String) call.argument("productId"), (String) call.argument("purchaseToken"), (String) call.argument("developerPayload"), (String) call.argument("orderId"), (Double) call.argument("price"));
                response = "true";
                break;
        }

        return response;
    }

    /**
     * Posts the build-update notification on the channel whose id is GameNames.wordSearchTitle.
     * setupLocalBuildUpdateNotification creates that channel before calling this.
     */
    public static void sendLocalBuildUpdateNotification(NotificationManager manager, Context context, String title, String message, String notifText) {
        PendingIntent pendingIntent;

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle b = new Bundle();
        // The "from" extra set to "local" makes handleIntent route a tap on this notification to
        // handleNotifClick. That method reads day, notifName, notifSlot and textOrImage back from
        // this same bundle.
        b.putString("from", "local");
        b.putString("day", "");
        b.putString("notifName", notifText);
        b.putString("notifSlot", "");
        b.putString("textOrImage", "text");
        mainIntent.putExtras(b);

        long utcSeconds = NativeBridge.getCurrentTimestamp();
        // The timestamp becomes the request code, so posts made at different times get their own
        // PendingIntent. The int cast keeps only the low 32 bits.
        pendingIntent = PendingIntent.getActivity(context, (int) utcSeconds, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GameNames.wordSearchTitle)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableResources.NOTIF_LARGE_ICON))
                .setSmallIcon(IntegerResources.NOTIF_SMALL_ICON)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        builder.setChannelId(GameNames.wordSearchTitle);
        Notification notification = builder.build();
        if (notification != null){
            // With the fixed id 11022, a newer update notification replaces an older one instead
            // of stacking. Tracking is recorded only after notify has been called.
            manager.notify(11022, notification);
            TrackingManager.trackCounterNative("local", "sent", "", notifText, "", "text", "", "1", "");
        }
    }

    public static void setupLocalBuildUpdateNotification(Context context) {
        setContext(context);
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            String channelName = context.getString(StringResources.NOTIF_CHANNEL_NAME);
            // Android allows creating a channel whose id already exists and keeps its importance,
            // so repeated calls of this method keep working.
            NotificationChannel notificationChannel = new NotificationChannel(GameNames.wordSearchTitle, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            String title = context.getResources().getString(StringResources.NOTIF_TITLE);
            String message = context.getResources().getString(StringResources.UPDATE_NOTIF_MESSAGE);

            // "dt_auto_update" serves as both the tracking name and the notifName extra, which
            // handleNotifClick reports on tap.
            sendLocalBuildUpdateNotification(notificationManager, context, title, message, "dt_auto_update");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void downloadFile(String url, String source_nav, String furl, String fext, String tag_name) {
        return;
    }

    public static void saveUpdatedFirebaseToken(String token) {
        JSONObject data = new JSONObject();
        try {
            data.put("route", "psUtil");
            data.put("action", "fcmTokenCallback");
            data.put("token", token);
            // The route key makes the one-argument sendCallBack pass this straight to Flutter. If
            // a put fails, the error is only printed and nothing is sent.
            sendCallBack(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setCurrentActivity(Activity activity) {
        endAppPauseTimer();
    }

    public static boolean shouldGameRestart() {
        // Worked example: background time 1000 and now 1301 give 301, above 60*5 = 300, so the
        // result is true. A stored background time of 0 means onStop has not recorded one, giving
        // false. Math.abs makes a clock that moved backwards count as elapsed time too.
        return Math.abs(NativeBridge.getCurrentTimestamp() - getActivityBackgroundTime()) > 60*5 && getActivityBackgroundTime() != 0L;
    }

    public static void onRestart(Context context) {
        endAppPauseTimer();
    }

    /**
     * Setting the field back to null lets later calls skip the cancel.
     */
    public static void endAppPauseTimer() {
        if(pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
    }

    /**
     * Schedules the launcher intent about 100 ms ahead with AlarmManager, then ends the process
     * with exit status 2. The alarm must be set before System.exit, because nothing after that
     * call runs.
     */
    public static void restartGame(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the fresh
        // launch intent is the one delivered.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, NativeBridge.getCurrentTimestampMs() + 100, mPendingIntent);

        System.exit(2);
    }

    public static String getGoogleSignInClient() {
        return "";
    }

    public static void trackPushNotifClick(Bundle extras, Context context) {
        String sourceType = extras.getString("from");
        String day = extras.getString("day");
        String notifName = extras.getString("notifName");
        String communicationId = extras.getString("communication_id");
        // Concatenating with "" turns a missing extra into the text "null" rather than a null
        // value. The other fields are passed on exactly as read, possibly null.
        String textOrImage = "" + extras.getString("textOrImage");
        Log.d("WordConnectAssocaitons","PushNotif:click tracking is:" + communicationId);

        Log.d("WordConnectAssocaitons","PushNotif: Click tracking:" + communicationId);
        //Trigger push notification click from here
        TrackingManager.trackCounterImmediate(sourceType, "click", day, communicationId, notifName, textOrImage, "", "", "");
    }

    /**
     * The checks are separate ifs, not else-ifs, so one intent can trigger several of them.
     * Intents without extras do nothing.
     */
    public static void handleIntent(Intent intent, FlutterEngine engineReference){
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String sourceType = extras.getString("from");
            if(sourceType != null && sourceType.equals("local")) {
                handleNotifClick(extras);
            }
            if(sourceType != null && sourceType.equals("YOUR_FCM_SENDER_ID")) {
                handlePushNotifClick(extras);
            }
            if(extras.getString("shortcutIconType") != null) {
                // A shortcut launch marks the Flutter channels uninitialised and rebinds CalraTro
                // to the current activity and engine. Code that polls isChannelsInitialized, such
                // as handleNotifClick, sees false until the flag is set again.
                CalraTro.setChannelsInitialized(false);
                CalraTro.setActivity(mainActivity, engineReference);
                TrackingManager.trackCounter("dialog", "", "", "long_press", extras.getString("trackingFamily"), "", "", "", "");
            }
            if(sourceType != null && sourceType.equals("push_notif")) {
                trackPushNotifClick(extras, appContext);
            }
        }
    }

    /**
     * Tracking needs the Flutter channels, which may not be ready right after a tap. The click is
     * therefore logged from a timer once CalraTro reports them initialised.
     */
    public static void handleNotifClick(Bundle extras) {
        String sourceType = extras.getString("from");
        String day = extras.getString("day");
        String notifName = extras.getString("notifName");
        String notifSlot = extras.getString("notifSlot");
        String textOrImage = extras.getString("textOrImage");
        
        // Runs for 20 s and checks every 2 s; isTrackingDone together with cancel() limits it to
        // one tracking call. If the channels are still not ready when onFinish runs, the click is
        // never tracked.
        new CountDownTimer(20000, 2000) {
            boolean isTrackingDone = false;

            @Override
            public void onTick(long l) {
                if (!isTrackingDone && CalraTro.isChannelsInitialized()) {
                    Log.i("WordConnectAssocaitons", "notif: Tracking notif click:" + notifName);
                    TrackingManager.trackCounter(sourceType, "click", day, notifName, notifSlot, textOrImage, "", "1", "");

                    isTrackingDone = true;
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (!isTrackingDone && CalraTro.isChannelsInitialized()) {
                    Log.i("WordConnectAssocaitons", "notif: Tracking notif click:" + notifName);
                    TrackingManager.trackCounter(sourceType, "click", day, notifName, notifSlot, textOrImage, "", "1", "");

                    isTrackingDone = true;
                    cancel();
                }
            }
        }.start();

    }

    /**
     * Missing track keys become empty strings. The click is counted twice under different sources.
     * First it is counted immediately as "push_notifs" with day "immediate". It is counted again
     * as "push_notif" after the same deferred wait that handleNotifClick uses.
     */
    public static void handlePushNotifClick(Bundle extras) {
        String campaignId = extras.containsKey("trackO") ? extras.getString("trackO") : "";
        String packageId = extras.containsKey("trackF") ? extras.getString("trackF") : "";
        String segmentId = extras.containsKey("trackG") ? extras.getString("trackG") : "";
        String userId = extras.containsKey("trackS") ? extras.getString("trackS") : "";

        String day = "immediate";
        TrackingManager.trackCounterImmediate("push_notifs", "click", day, campaignId, packageId, segmentId, userId, "1", "");

        // Same 20 s / 2 s polling as handleNotifClick. The immediate count above does not depend
        // on it.
        new CountDownTimer(20000, 2000) {
            boolean isTrackingDone = false;

            @Override
            public void onTick(long l) {
                if (!isTrackingDone && CalraTro.isChannelsInitialized()) {
                    Log.i("WordConnectAssocaitons", "push notif: Tracking push notif click");
                    TrackingManager.trackCounter("push_notif", "click", "", campaignId, packageId, segmentId, userId, "1", "");

                    isTrackingDone = true;
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (!isTrackingDone && CalraTro.isChannelsInitialized()) {
                    Log.i("WordConnectAssocaitons", "push notif: Tracking push notif click");
                    TrackingManager.trackCounter("push_notif", "click", "", campaignId, packageId, segmentId, userId, "1", "");

                    isTrackingDone = true;
                    cancel();
                }
            }
        }.start();
    }

    public static void setupDailyAlarm() {
        // Points NotifAlarms at the bridge's current context, so the alarm is scheduled with it.
        NotifAlarms.setContext(appContext);
        NotifAlarms.setupDailyAlarm();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void chatUserConnectedCallback(boolean chatReady) {
        Log.i("WordConnectAssocaitons", "chat: user connected - " + chatReady);
    }

    public static void chatMessageReceived(String variant, String user, String psChatId) {
        Log.i("WordConnectAssocaitons", "chat: message received - " + variant + " - " + user + " - " + psChatId);
    }

    /**
     * Order matters: every helper gets the activity as its context before GameState.get,
     * NotifAlarms.init and GameState.init run.
     */
    public static void setActivity(MainActivity activity) {
        appContext = activity;
        mainActivity = activity;

        ContactsSharingHelper.setActivity(mainActivity);
        ServerRequest.setContext(mainActivity);
        GameState.setContext(mainActivity);
        NotifAlarms.setContext(mainActivity);

        AlarmReceiver.setAppLive(true);

        try {
            // A load failure is only logged. game then keeps its previous value, which
            // isCMPVariantUser and the adjust cases go on to use.
            game = GameState.get();
        } catch (Exception e) {
            Log.d("WordConnectAssocaitons", "game: exception while getting: " + e.getMessage());
        }

        NotifAlarms.init();
        GameState.init(mainActivity);
    }

    public static long getActivityBackgroundTime() {
        return MainActivity.getBackGroundTime();
    }

    public static void setActivityBackgroundTime(long backgroundTime) {
        MainActivity.setBackGroundTime(backgroundTime);
    }

    public static void setAppInBackgroundValue(boolean value) {
        FlutterGameBridge.appInBackground = value;
    }

    public static void callbackOnIgniteSDKInitComplete(boolean value) {
        // Only installs whose last source is DT report the auto-update status.
        if(NativeBridge.isLastInstallSourceFromDT() == false) {
            return;
        }

        try {
            JSONObject responseData = new JSONObject();
            // The inner catch only logs, so a failed put still sends whatever fields were already
            // added.
            try {
                responseData.put("route", "native");
                responseData.put("action", "updateIgniteAutoUpdateStatus");
                // Sent as the text "true" or "false", not as a JSON boolean.
                responseData.put("currentAutoUpdateStatus", String.valueOf(value));
            } catch (Exception e) {
                Log.d("WordConnectAssocaitons", "ignite error on init callback -> " + e);
            }
            CalraTro.sendDataToFlutterModule(responseData.toString(), false, true);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void callBackOnRequestPermissionResult(Boolean permissionResult, String successStatus, String deniedStatus) {
        try {
            JSONObject responseData = new JSONObject();
            try {
                responseData.put("route", "notifPermission");
                responseData.put("action", "callBackOnRequestPermissionResult");
                // The caller supplies both status strings, and the Boolean picks which one is
                // sent.
                responseData.put("permStatus", permissionResult ? successStatus : deniedStatus);
            } catch (Exception e) {
                Log.d("WordConnectAssocaitons", "call back request permission issue -> " + e);
            }
            CalraTro.sendDataToFlutterModule(responseData.toString(), false);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void remoteConfigFetchOnSuccess() {
        return;
    }

    public static void remoteConfigFetchOnFailure() {
        return;
    }

    public static void updateCurrentConsentStatusToGame(boolean confirmed) {
        Log.d("WordConnectAssocaitons","CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" + confirmed);
        // The game receives 1 for confirmed and 0 otherwise, as a plain string that NotifAlarms
        // delivers to the named object function.
        int confirmedInt = confirmed ? 1 : 0;
        NotifAlarms.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", "" + confirmedInt + "");
    }

    public static void updateUserChosenConsentStatusToGame(boolean confirmed, String userType) {
        Log.d("WordConnectAssocaitons","CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + confirmed + ":" + userType);
        int confirmedInt = confirmed ? 1 : 0;
        // The payload is the flag and the user type joined by a colon, for example "1:" followed
        // by userType when confirmed.
        NotifAlarms.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", "" + confirmedInt + ":" + userType + "");
    }

    public static void updateUserPrivacyDataFromDart(String jsonString){
        NotifAlarms.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", jsonString);
    }

    public static void processResponse(String response) {
        try {
            Log.i("WordConnectAssocaitons", "Got response:" + response);
            // Expects an object with keys s, c, a and d. A missing key or wrong type throws from
            // the getters and is logged through Analytics instead of propagating. Only the
            // controller c is inspected afterwards.
            JSONObject r = new JSONObject(response);
            Boolean s = r.getBoolean("s");
            String c = r.getString("c");
            String a = r.getString("a");
            JSONObject d = r.getJSONObject("d");

            if(c.equals("track")) {

            } else {
                Log.i("WordConnectAssocaitons", "Unknown controller received from server:" + response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    // AB test experiment
    public static void parseExperimentData(MethodCall call) {
        // Arguments Dart did not send are stored as null, which isCMPVariantUser and
        // isWakeLockVariant treat like a missing key. The wake-lock variant takes effect at once
        // through enableWakeLock.
        experimentData.put(cmpConsentKey, (Integer) call.argument(cmpConsentKey));
        experimentData.put(wakeLockKey, (Integer) call.argument(wakeLockKey));
        enableWakeLock();

        Log.d("WordConnectAssocaitons","crux: cmp: native: store cmp experiment, variant " + call.argument(cmpConsentKey));
    }

    public static boolean platformInitCompleted() {
        return CalraTro.isChannelsInitialized();
    }

    // AB test experiment
    public static boolean isCMPVariantUser() {
        // Precedence: a stored cmpConsentKey value wins, with variant > 0 meaning true (2 gives
        // true, 0 gives false). Otherwise the game's isValidCmpExperiment decides. If that is null
        // too, a first-launch user counts as a variant user. game must be loaded, since both paths
        // read it, even in the log lines.
        int variant = 0;
        if(experimentData.containsKey(cmpConsentKey)) {
            Integer data = (Integer) experimentData.get(cmpConsentKey);
            if(data != null) {
                variant = data.intValue();
                Log.d("WordConnectAssocaitons","crux: cmp: native: cmp experiment data available, variant " + variant + ", game.isValidCmpExperiment(): " + game.isValidCmpExperiment() + " Game.isFirstLaunch: " + GameState.isFirstLaunch);
                return variant > 0;
            }
        }
        Log.d("WordConnectAssocaitons","crux: cmp: native: cmp experiment data from map not available, trying with game data, game.isValidCmpExperiment(): " + game.isValidCmpExperiment() + " Game.isFirstLaunch: " + GameState.isFirstLaunch);

        if(game.isValidCmpExperiment() == null) {
            // without game data, first-launch users count as variant users
            Log.d("WordConnectAssocaitons","crux: cmp: native: cmp data not available, return true");
            return GameState.isFirstLaunch;
        }

        return game.isValidCmpExperiment();
    }

    // AB test experiment
    public static boolean isCMPVariantUserCached() {
        // The first answer is kept for the rest of the process, so experiment data that arrives
        // later does not change it.
        if(cmpUserCache == null) {
            cmpUserCache = isCMPVariantUser();
            Log.d("WordConnectAssocaitons","crux: cmp: native: caching cmp data " + cmpUserCache);
        }
        Log.d("WordConnectAssocaitons","crux: cmp: native: using cached value for isCmpUser  " + cmpUserCache);
        return cmpUserCache;
    }

    public static void setFlutterBannerBackgroundColor(MaxAdView bannerView) {
        // Needs setActivity to have run, since it reads resources through mainActivity.
        bannerView.setBackgroundColor(mainActivity.getResources().getColor(ColorResources.BANNER_BACKGROUND));
    }

    // AB test experiment
    public static void enableWakeLock() {
        if(isWakeLockVariant()){
          NotifAlarms.keepScreenOn();
        }
    }

    // AB test experiment
    public static boolean isWakeLockVariant() {
        // Only a stored value above 0 enables the wake lock. A missing key or a null value means
        // false.
        int variant = 0;
        if(experimentData.containsKey(wakeLockKey)) {
            Integer data = (Integer) experimentData.get(wakeLockKey);
            if(data != null) {
                variant = data.intValue();
                Log.d("WordConnectAssocaitons","wakelock:" + variant);
                return variant > 0;
            }
        }
        return false;
    }
}
