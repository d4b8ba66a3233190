/*
 * Keeps process-wide static state for a Flutter-hosted Android app and connects it to Dart in both
 * directions. handleDartCall answers method-channel calls by the action in argument "a", and many
 * methods push JSON messages with "route" and "action" keys through
 * CalraTro.sendDataToFlutterModule. init must run first, because it stores the activity and
 * context that most lookups read and hands the activity to the other managers. The host activity
 * forwards its lifecycle events here; they update the paused and in-app flags, notify Dart and
 * FlutterGameBridge, and drive ads and analytics. The Play in-app update flow lives in the shared
 * appUpdateManager, installStateListener and immediateUpdatePending fields, and its request codes
 * 101 (soft) and 102 (hard) are matched again in onActivityResult.
 */
package analytics2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.OnAdidReadListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;

import org.json.JSONObject;

import app.notif.AdsManager;
import app.notif.FlutterGameBridge;
import calratro.CalraTro;
import calratro.FlutterHostActivity;
import admon.mediation.ActivityHolder;
import nativesupport.ActivityInitializer;

/**
 * Bridge between the native Android code and the Dart code that uses the method channel.
 */
public class NativeBridge {
    /**
     * Raw list of activities. setCurrentActivity appends on every call, so one activity can appear
     * more than once, and removeActivity drops only its first occurrence.
     */
    public static ArrayList activityStack = new ArrayList<Activity>();
    /**
     * Set by init. Most device lookups, dialogs and update flows read it, and they skip or fail
     * while it is null.
     */
    public static Activity mainActivity;
    /**
     * Updated by setCurrentActivity; within this class only getCurrentActivity reads it.
     */
    public static Activity currentActivity;
    /**
     * Set to the activity by init and replaceable through setContext. Used for system services,
     * file paths and package lookups.
     */
    public static Context appContext = null;
    /**
     * True between onPause and the next onResume.
     */
    public static boolean appPaused = false;
    /**
     * Created lazily by getmRequestQueue.
     */
    public static RequestQueue requestQueue = null;
    /**
     * Set true by onResume and false by onStop. Together with FlutterHostActivity.isResumed it
     * decides whether a resume counts as a real return to the app.
     */
    public static boolean inAppActivity = false;
    /**
     * Milliseconds that init waits before loading FacebookManager. setDelayedInitTime only has an
     * effect if it is called before init.
     */
    public static int delayedInitTime = 1500;
    /**
     * Replaced by a fresh instance on each forceUpdate call, and created on demand by
     * checkForPendingInstall while it is still null.
     */
    public static AppUpdateManager appUpdateManager = null;
    /**
     * The listener registered by the latest forceUpdate call. onStop and the next forceUpdate
     * unregister it.
     */
    public static InstallStateUpdatedListener installStateListener = null;
    /**
     * Filled from the Play update info when an update is available; zero until then.
     */
    public static int availableVersionCode=0;
    /**
     * Set when the immediate (hard) flow starts and cleared when its download completes. While it
     * is true, every onResume reopens the hard flow.
     */
    public static boolean immediateUpdatePending = false;
    /**
     * Makes the update_click event fire only once per process: the install listener records the
     * first DOWNLOADING state and then sets this flag, which nothing here resets.
     */
    public static boolean updateClicked = false;
    /**
     * Filled by fetchAdvId's background task; null until that task completes.
     */
    public static String advertiserId;
    public static final AdsManager adsManager = new AdsManager();
    /**
     * Empty until Adjust reports an id. getAdjustId uses the empty value to decide whether to ask
     * again.
     */
    public static String adjustId = "";
    /**
     * Seconds timestamp of the last real connectivity query. Because it starts at zero, the first
     * call always queries.
     */
    public static long lastNetworkCheckTime = 0;
    /**
     * Cached answer returned within five seconds of lastNetworkCheckTime. It is assumed true
     * before the first check.
     */
    public static boolean networkAvailable = true;

    /**
     * Set together with advertiserId by fetchAdvId; false until then.
     */
    public static boolean limitAdTracking;
    public static Activity getMainActivity() {
        return mainActivity;
    }
    /**
     * Returns the main activity, not currentActivity.
     */
    public static Activity getActivity() {
        return mainActivity;
    }

    /**
     * Returns the cached id at once. While the id is still empty, it starts an asynchronous Adjust
     * read and returns the empty string, so the caller learns the id later through
     * sendAdjustIdToDart. Each call made before the read answers starts another read.
     */
    public static String getAdjustId() {
        if(adjustId.isEmpty()) {
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    // A null id leaves the cache empty and sends nothing to Dart, so a later call
                    // asks again.
                    if (adid != null) {
                        adjustId = adid;
                        // send the ID to Dart
                        sendAdjustIdToDart(adjustId);
                    }
                }
            });
        }

        return adjustId;
    }

    public static String getAdvertiserId() {
        return advertiserId;
    }

    /**
     * Returns the same ANDROID_ID value as getDeviceId, but reads it through mainActivity, so init
     * must have run; it also logs the value.
     */
    public static String getAndroidId() {
        String androidId = android.provider.Settings.Secure.getString(mainActivity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Log.i("WordConnectAssocaitons", "Android id for user:" + androidId);
        return androidId;
    }

    public static boolean getAppPaused() {
        return appPaused;
    }


    /**
     * Returns the directory that contains the app's cache directory.
     */
    public static String getBaseDirPath() {
        return appContext.getCacheDir().getParent();
    }

    /**
     * Remaining battery charge as a percentage, read from BatteryManager's capacity property.
     */
    public static int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) mainActivity.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Returns the installed package's versionName, or "0" when there is no activity or the lookup
     * throws.
     */
    public static String getBuildVersion() {
        String versionName = "0";
        if (mainActivity == null) {
            Log.i("WordConnectAssocaitons", "Activity not set in contactUs");
        } else {
            try {
                PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception e) {
                //print nothing
            }
        }
        return versionName;
    }

    public static String getCacheDirPath() {
        return appContext.getCacheDir().getAbsolutePath();
    }

    public static void contactUs(String reportSource, String issue, String details, String theme, String pnp, String puzzlesSolved) {
        // trackingRefId falls back to empty when the profile cannot be loaded, and userProfile
        // then stays null.
        UserProfile userProfile = null;
        String trackingRefId;
        try {
            userProfile = UserProfile.get();
            trackingRefId = userProfile.getTrackingRefId();
        } catch (Exception e) {
            trackingRefId = "";
        }
        // a missing user profile stops filling the payload, which is still sent
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", "helpCenter");
            jsonObject.put("theme", theme);
            jsonObject.put("r", reportSource);
            jsonObject.put("pi", userProfile.getPsId());
            jsonObject.put("tr", trackingRefId);
            jsonObject.put("g", "42");
            jsonObject.put("c", "0");
            // Appending "" turns the numeric version code and the OS release into strings.
            jsonObject.put("v", getVersionCode() + "");
            jsonObject.put("o", getOsVersion() + "");
            jsonObject.put("a", "");
            jsonObject.put("cc", getCountry());
            jsonObject.put("m", getDeviceModel());
            jsonObject.put("cn", userProfile.getChosenName());
            jsonObject.put("ce", userProfile.getChosenEmail());
            jsonObject.put("issue", issue);
            jsonObject.put("t", TrackingManager.getLastNJsTracking());
            jsonObject.put("gi", userProfile.getGameUserInfoHash());
            jsonObject.put("createdAt", userProfile.getCreated());
            jsonObject.put("email", userProfile.getEmail());
            jsonObject.put("pnp", pnp);
            // For example, puzzlesSolved "12" is sent as "PuzzlesSolved^12".
            jsonObject.put("p", "PuzzlesSolved^" + puzzlesSolved);
        } catch (Exception e) {

        }
        // Whatever was filled in is sent on route "helpCenter". The second argument here is true,
        // while the lifecycle and update messages pass false.
        CalraTro.sendDataToFlutterModule(jsonObject.toString(), true);
    }

    /**
     * Reads the Google advertising id off the main thread, as the AdvertisingIdClient call
     * requires. It stores the result in the static fields, then reports it to Dart from the main
     * thread.
     */
    public static void fetchAdvId() {
        new AsyncTask<Void, Void, Void>() {
            // Task fields let the background step hand its values to onPostExecute. They keep ""
            // and false when the lookup fails.
            public String adId = "";
            public boolean isLimitAdTracking = false;

            @Override
            public Void doInBackground(Void... voids) {
                Log.i("WordConnectAssocaitons", "advid: trying to retrieve adv id:");
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getAppContext());
                    adId = advertisingIdInfo.getId();
                    isLimitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                    // Stored before Dart is told, so getAdvertiserId and the "getAdvertiserId"
                    // Dart action see the value as soon as this step ends.
                    setAdvertiserId(adId);
                    setLimitAdTracking(isLimitAdTracking);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("route", "native");
                    jsonObject.put("action", "blockingCalls");
                    // Sent even after a failed lookup, with an empty id and false, along with the
                    // ANDROID_ID from getDeviceId.
                    jsonObject.put("advertiserId", adId);
                    jsonObject.put("isLimitAdTracking", isLimitAdTracking);
                    jsonObject.put("deviceId", getDeviceId());
                    CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Returns the SIM country code reported by TelephonyManager. It is empty when there is no
     * activity, and a failed lookup is logged and also leaves it empty.
     */
    public static String getCountry() {
        String country = "";
        if (mainActivity == null) {
            Log.i("WordConnectAssocaitons", "Activity not set in getCountry");
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                country = tm.getSimCountryIso();
            } catch (Exception e) {
                Analytics.logException((Throwable) e);
            }

        }
        return country;
    }

    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static long getCurrentServerTime() {
        return ServerTimeSync.getCurrentTime();
    }

    /**
     * Whole seconds, truncated: for example, 12999 ms gives 12.
     */
    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Height in pixels from the default display's metrics, or zero before init.
     */
    public static int getDeviceHeight() {
        int deviceHeightInt = 0;
        if (mainActivity == null) {
            Log.i("WordConnectAssocaitons", "Activity not set in getDeviceHeight");
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            deviceHeightInt = displayMetrics.heightPixels;
        }
        return deviceHeightInt;
    }

    /**
     * Reads ANDROID_ID from secure settings, or returns an empty string when appContext is not
     * set.
     */
    public static String getDeviceId() {
        String id = "";
        if (appContext == null) {
            Log.i("WordConnectAssocaitons", "Context not set in getDeviceId");
        } else {
            id = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        }

        return id;
    }

    public static String getDeviceManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        }catch (Exception e) {
            Analytics.logException(e);
        }

        return manufacturer;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK. Night yes gives "dark", night no gives "light", and
     * any other value, such as undefined, leaves "". Needs mainActivity to be set.
     */
    public static String getDeviceOSTheme() {
        String deviceOSTheme = "";
        switch (mainActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                deviceOSTheme = "dark";
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                deviceOSTheme = "light";
                break;
        }
        return deviceOSTheme;
    }
    /**
     * Refresh rate of the default display in frames per second. It is zero if the lookup throws,
     * for example when appContext is null.
     */
    public static float getDeviceRefreshRate() {
            float deviceRefreshRate = 0;
            try {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                deviceRefreshRate = display.getRefreshRate();
            } catch (Exception e) {
                Analytics.logException(e);
            }

            return deviceRefreshRate;

    }

    /**
     * Width in pixels from the default display's metrics, or zero before init.
     */
    public static int getDeviceWidth() {
        int deviceWidthInt = 0;
        if (mainActivity == null) {
            Log.i("WordConnectAssocaitons", "Activity not set in getDeviceWidth");
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            deviceWidthInt = displayMetrics.widthPixels;
        }
        return deviceWidthInt;
    }

    /**
     * Returns the parent of the external cache directory. Because the resulting exception is
     * swallowed, it returns null when that directory is unavailable or appContext is missing.
     */
    public static String getExternalBaseDirPath() {
        String path = null;
        try {
            path = appContext.getExternalCacheDir().getParent();
        } catch (Exception e) {

        }
        return path;
    }

    /**
     * Asynchronous: it returns at once, and the token reaches Dart through onFCMTokenComplete.
     */
    public static void getFCMToken() {
    FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> onFCMTokenComplete(task));
    }

    /**
     * On failure only a warning is logged and Dart gets no callback. On success the token goes out
     * as action "fcmTokenCallback" on route "psUtil".
     */
    public static void onFCMTokenComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("WordConnectAssocaitons", "push notifs: Fetching FCM registration token failed", task.getException());
            return;
        }
        String token = task.getResult();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "psUtil");
            jsonObject.put("action", "fcmTokenCallback");
            jsonObject.put("token", token);
            System.out.println("fcmTokenCallback: "+jsonObject.toString());
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {

        }
    }

    public static String getFilesDirPath() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    public static boolean getLimitAdTracking() {
        return limitAdTracking;
    }

    public static int getOsCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The result lies in [min, max). For example, min 3 and max 7 give range 4 and scaled in [0,
     * 4), so truncation yields 3 to 6. When max equals min it returns min. When max is below min,
     * as with 7 and 3, it yields 4 to 7, because the cast truncates toward zero.
     */
    public static int getRandomIntInRange(int min, int max) {
        int range = max - min;
        double scaled = Math.random() * range;
        return min + (int)scaled;
    }

    /**
     * Seconds since boot, including deep sleep, truncated to an int.
     */
    public static int getSystemUpTime() {
        return (int)(SystemClock.elapsedRealtime()/1000);
    }

    /**
     * totalMem is in bytes, so dividing by 0x100000 (2^20) gives mebibytes; for example,
     * 4294967296 bytes yields 4096.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long totalMemory = mi.totalMem / 0x100000L;
        return totalMemory;
    }

    /**
     * Uses the int versionCode field. Returns zero when appContext is missing or the lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        if (appContext == null) {
            Log.i("WordConnectAssocaitons", "Context not set in getVersionCode");
        } else {
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) {
                //print nothing
            }
        }
        return versionCode;
    }

    /**
     * Created on first use from mainActivity's application context, so the first call needs init
     * to have run. Later calls reuse the same queue.
     */
    public static RequestQueue getmRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mainActivity.getApplicationContext(), new HurlStack());
        }
        return requestQueue;
    }

    public static AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    /**
     * Dispatches on argument "a". Getters return their value as a string. Actions that only start
     * work (getAdjustId, checkForPendingInstall, getFCMToken, forceUpdate) keep the default "true"
     * and answer later through separate messages. An unknown action returns null.
     */
    public static String handleDartCall(MethodCall call) {
        String returnValue = "true";
        String action = call.argument("a");
        Log.i("WordConnectAssocaitons", "flutter handle Dart Call - action:" + action);
        switch (action) {
            case "getAdjustId":
                // The id is not returned here; it arrives through sendAdjustIdToDart, or is
                // already cached.
                getAdjustId();
                break;
            case "isOnline":
                returnValue = isOnline() + "";
                break;
            case "isLastInstallSourceFromDT":
                returnValue = isLastInstallSourceFromDT() + "";
                break;
            case "checkForPendingInstall":
                checkForPendingInstall();
                break;
            case "getAdvertiserId":
                // Can be null if fetchAdvId has not finished yet.
                returnValue = advertiserId;
                break;
            case "getOsTheme":
                returnValue = getDeviceOSTheme();
                break;
            case "getCountry":
                returnValue = getCountry();
                break;
            case "getFCMToken":
                getFCMToken();
                break;
            case "getOsVersion":
                returnValue = getOsVersion();
                break;
            case "forceUpdate":
                // Passed through unchanged. forceUpdate treats "0" as none, "1" as soft and
                // anything else as hard.
                String forceUpdateValue = call.argument("type");
                forceUpdate(forceUpdateValue);
                break;
            case "getDeviceId":
                returnValue = getDeviceId();
                break;
            case "getDeviceManufacturer":
                returnValue = getDeviceManufacturer();
                break;
            case "getDeviceModel":
                returnValue = getDeviceModel();
                break;
            case "versionCode":
                returnValue = getVersionCode() + "";
                break;
            case "getDeviceRefreshRate":
                returnValue = getDeviceRefreshRate() + "";
                break;
            case "getTotalMemory":
                returnValue = getTotalMemory() + "";
                break;
            case "getDeviceHeight":
                returnValue = getDeviceHeight() + "";
                break;
            case "getDeviceWidth":
                returnValue = getDeviceWidth() + "";
                break;
            default:
                returnValue = null;
                break;
        }
        return returnValue;


    }


    /**
     * Logs the data string, then hands the intent's data URI to Adjust as a deeplink, using
     * appContext.
     */
    public static void handleNewIntent(Intent intent) {
        Log.d("WordConnectAssocaitons", "Adjust log: the deeplinkg parameters: " + intent.getDataString());
        Uri myUri = intent.getData();
        AdjustDeeplink adjustDeeplink = new AdjustDeeplink(myUri);
        Adjust.processDeeplink(adjustDeeplink, appContext);
    }

    public static void handleNotifClick(Bundle bundle) {
        FlutterGameBridge.handleNotifClick(bundle);
    }
    /*
     * Check Device Network Connectivity
     */
    public static boolean hasNetworkConnectivity() {
        // Timestamps are whole seconds. After a check at 100, calls from 100 to 104 reuse
        // networkAvailable, and a call at 105 queries again.
        long currentTimestamp = getCurrentTimestamp();
        //return cached value if last checked less than 5 seconds ago
        if (currentTimestamp - lastNetworkCheckTime < 5) {
            return networkAvailable;
        }

        // Returns false without touching the cache, so the next call tries again.
        if (appContext == null) {
            Log.i("WordConnectAssocaitons", "Context not set in hasNetworkConnectivity");
            return false;
        }

        lastNetworkCheckTime = currentTimestamp;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // Only the presence of an active network counts: a null result means no network, and the
        // connection state is not examined further.
        if (netInfo == null) {
            networkAvailable = false;
        } else {
            networkAvailable = true;
        }
        return networkAvailable;
    }

    /**
     * Only a hard update type ("2") sends updateInfraResumeGameFlow to Dart; for "1" or any other
     * value nothing is sent. Every exit of the update attempt that does not open the Play flow
     * ends here.
     */
    public static void checkAndResumeGameFlow(String type) {
        if (type.equals("2")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("route", "psUtil");
                jsonObject.put("action", "updateInfraResumeGameFlow");
                CalraTro.sendDataToFlutterModule(jsonObject.toString(), false);
            } catch (Exception e) {

            }
        }
    }
    /**
     * Called from every onResume, so an unfinished hard update is offered again each time the app
     * comes back.
     */
    public static void checkAndTriggerPendingUpdateFlow() {
        if(immediateUpdatePending) {
            forceUpdate("2");
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stores the activity as both mainActivity and appContext before anything else, because the
     * managers and lookups below read them.
     */
    public static void init(Activity activity, FlutterEngine flutterEngine) {
        mainActivity = activity;
        appContext = activity;
        ActivityInitializer.init(activity);
        Analytics.init(mainActivity);
        ServerRequest.setContext(mainActivity);
        FacebookManager.setActivity(mainActivity);
        ExperimentManager.setContext(mainActivity);
        TrackingManager.setContext(mainActivity);
        UserProfile.setContext(mainActivity);
        ActivityHolder.Companion.setActivity(mainActivity);
        RuntimeConfig.init(mainActivity);
        ServerTimeSync.init(mainActivity);
        CalraTro.setActivity(mainActivity, flutterEngine);

        NotificationPermissionHelper.init(mainActivity);
        // load the Facebook manager after the delayed init time
        new CountDownTimer(NativeBridge.delayedInitTime, NativeBridge.delayedInitTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                //do nothing
            }

            @Override
            public void onFinish() {
                FacebookManager.get();
            }
        }.start();
        // A failure here is printed, and init continues.
        try {
            TrackingManager.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

         // Sends the CPU ABI, screen size, model, ANDROID_ID, SIM country and online state as
         // strings. The screen and country values need mainActivity, which is set at the top.
         Analytics.setDeviceInfo(getCpuArch(), getDeviceWidth() + "", getDeviceHeight() + "",
                getDeviceModel(), getDeviceId(), getCountry(), isOnline()+"");

    }

    /**
     * Must follow init, since it hands mainActivity to AdsManager.
     */
    public static void initAds() {
        adsManager.init(mainActivity);
    }

    /**
     * Returns true unless both inAppActivity and FlutterHostActivity.isResumed are set. For
     * example, inAppActivity true with isResumed false gives true.
     */
    public static boolean isActualAppResume() {
        if(!NativeBridge.inAppActivity) {
            return true;
        }
        else if(!FlutterHostActivity.isResumed) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Any exception, including the name-not-found case, is read as not installed.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            appContext.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the installer package with getInstallSourceInfo on API 30 (R) and later, and with
     * getInstallerPackageName before that. Appending "" turns a null installer into the text
     * "null". The result is true only when DtiPackages.packageNames contains that name.
     */
    public static boolean isLastInstallSourceFromDT() {
        String installSource = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                installSource = appContext.getPackageManager().getInstallSourceInfo(appContext.getPackageName()).getInstallingPackageName() + "";
            } catch (PackageManager.NameNotFoundException e) {
                Analytics.logException((Throwable) e);
            }
        } else {
            try {
                installSource = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()) + "";
            } catch (Exception e) {
                Analytics.logException((Throwable) e);
            }
        }

        Log.d("ignite : install source: ", installSource);
        return DtiPackages.packageNames.contains(installSource);
    }

    /**
     * True when inAppActivity is set or FlutterHostActivity reports being resumed.
     */
    public static boolean isOnAnyAppActivity() {
        return inAppActivity || FlutterHostActivity.isResumed;
    }

    /**
     * Same result as hasNetworkConnectivity, including its five-second cache.
     */
    public static boolean isOnline() {
        if (!NativeBridge.hasNetworkConnectivity()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for the silent and vibrate ringer modes. Normal mode, any other mode or a
     * failed lookup (which is logged) give true.
     */
    public static boolean isSoundPlayable() {
        AudioManager audio = null;
        boolean isSilent = false;
        try {
            audio = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    isSilent = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSilent = true;
                    break;
            }
        } catch (Exception e) {
            Analytics.logException((Throwable) e);
        }

        return !isSilent;
    }

    /**
     * Pixel counts are divided by densityDpi in integer arithmetic, so each side becomes whole
     * inches. For example, 1080 by 2400 px at 420 dpi gives 2 and 5, a diagonal of about 5.39,
     * which is below 5.7, so the result is false.
     */
    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        int density = metrics.densityDpi;
        int widthDip = widthPixels / density;
        int heightDpi = heightPixels/density;
        double screenSize = Math.sqrt(widthDip*widthDip+heightDpi * heightDpi);
        if(screenSize>= 5.7)
            return true;
        else
            return false;
    }

    public static boolean isUpdateClicked() {
        return  updateClicked;
    }

    public static void setAdvertiserId(String advertiserId) {
        NativeBridge.advertiserId = advertiserId;
    }

    /**
     * Also cleared inside forceUpdate's listener. While it is true, each onResume calls
     * forceUpdate("2").
     */
    public static void setImmediateUpdatePending(boolean value) {
        immediateUpdatePending = value;
    }

    /**
     * getLaunchIntentForPackage gives null when the package is missing or has no launch activity,
     * which returns false. Otherwise the app is started from appContext and true is returned.
     */
    public static boolean launchAnotherGame(String game) {
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(game);
        if (launchIntent != null) {
            // The game is installed, start it
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(appContext, launchIntent);
            return true;
        }
        return false;
    }

    public static void setLimitAdTracking(boolean limitAdTracking1) {
        limitAdTracking = limitAdTracking1;
    }

    public static void setUpdateClicked(boolean value) {
       updateClicked =  value;
    }

    /**
     * Creates the manager lazily, then checks the update state asynchronously; only a successful
     * result is handled.
     */
    public static void checkForPendingInstall() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(appContext);
        }

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> onAppUpdateInfoReady(appUpdateInfo));
    }

    /**
     * A download that has already finished is installed through completeUpdate. A
     * developer-triggered update still in progress is resumed as an immediate flow with request
     * code 1, whose result onActivityResult does not track. Exceptions while starting that flow
     * are ignored.
     */
    public static void onAppUpdateInfoReady(AppUpdateInfo appUpdateInfo){
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
             NativeBridge.appUpdateManager.completeUpdate();
        }
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                NativeBridge.appUpdateManager.startUpdateFlowForResult(
                        // Pass the intent that is returned by 'getAppUpdateInfo()'.
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        // The current activity making the update request.
                        mainActivity,
                        // Include a request code to later monitor this update request.
                        1);
            } catch (Exception e){

            }
        }
    }

    /*
     * Show alert to user
     */
    public static void showAlert(String title, String message){
        // When there is no activity or it is finishing, only a log line is written and nothing is
        // shown.
        if (mainActivity == null || mainActivity.isFinishing()) {
            Log.i("WordConnectAssocaitons", "Activity not set in showAlert");
            return;
        }

        Log.i("WordConnectAssocaitons", "Showing Alert " + title + message);

        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Built on the UI thread with the AndroidX dialog. It is cancelable, so back
                // dismisses it, but touches outside it do not.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getMainActivity());
                builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Callable from any thread: after the same activity checks as showAlert, it posts showToast to
     * the UI thread.
     */
    public static void showMessage(String message){
        if (mainActivity == null || mainActivity.isFinishing()) {
            Log.i("WordConnectAssocaitons", "Activity not set in showMessage");
            return;
        }
        mainActivity.runOnUiThread(() -> showToast(message));
    }

    /**
     * Must run on the UI thread and needs mainActivity. Shows a short toast centred on the screen.
     */
    public static void showToast(String message){
        Toast toast=Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * FlutterGameBridge sees the result first, and if it handled it nothing else runs. Otherwise
     * the Facebook callback manager is consulted inside the condition below.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("WordConnectAssocaitons","force update: on activity result: requestCode "+requestCode + " resultCode"+resultCode);
        boolean processed = FlutterGameBridge.onActivityResult(requestCode, resultCode, data);
        CallbackManager callbackManager = FacebookManager.getCallbackManager();
        if(processed){
            return;
        }

        // Reached only when a callback manager exists and declines the result. Request 100 with
        // RESULT_OK and data carries speech recognition results, of which the first is logged.
        if (callbackManager != null && !callbackManager.onActivityResult(requestCode, resultCode, data)
                && requestCode == 100 && resultCode == android.app.Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Log.i("WordConnectAssocaitons", "Result of speech input:" + result.get(0));
        }//force update close callback
        else if (!processed && (requestCode == 101 || requestCode == 102) && resultCode == 0) {

            // Request codes 101 and 102 match the soft and hard flows started in
            // onUpdateInfoForForceUpdate, and result code 0 is RESULT_CANCELED, tracked as a
            // close. This branch is also reached when callbackManager is null or when it handled
            // the result.
            TrackingManager.trackCounterNative("dialog", "force_update", "close",
                    requestCode == 101 ? "soft" : "hard",
                    getVersionCode() + "", "", "", "", "");
        }
    }

    /**
     * Gson turns the attribution map into a JSON string, which is nested as a string under "data",
     * so Dart receives JSON inside JSON.
     */
    public static void onAttributionChangedCallback(AdjustAttribution attribution){
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        String json = gson.toJson(attribution.toMap());
        try {
            jsonObject.put("route", "psUtil");
            jsonObject.put("action", "attributionChanged");
            jsonObject.put("data", json);
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false);
        } catch (Exception e) {

        }
    }

    /**
     * Dart is notified first, then FlutterGameBridge.
     */
    public static void onBackPressed() {
        CalraTro.sendStateToFlutterModule("psUtil", "onBackPressed");
        FlutterGameBridge.onBackPressed();
    }

    public static void onCreate(Bundle savedInstanceState) {
        FlutterGameBridge.onCreate();
    }

    public static void onDestroy() {
        CalraTro.sendStateToFlutterModule("psUtil", "onDestroy");
        FlutterGameBridge.onDestroy();
    }


    /**
     * Marks the app paused before notifying Dart, ads, FlutterGameBridge and analytics, so
     * getAppPaused reads true during those calls.
     */
    public static void onPause() {
        NativeBridge.appPaused = true;
        CalraTro.sendStateToFlutterModule("psUtil", "onPause");
        adsManager.onPause();
        FlutterGameBridge.onPause();
        Analytics.sendReport("App paused");

    }

    /**
     * Either restarts the game when FlutterGameBridge asks for it, or resets the recorded
     * background time to zero. Dart and FlutterGameBridge.onRestart are notified in both cases.
     */
    public static void onRestart(Context context) {
        Log.d("WordConnectAssocaitons", "activity re-starting");
        if (FlutterGameBridge.shouldGameRestart()) {
            FlutterGameBridge.restartGame(context);
        } else {
            FlutterGameBridge.setActivityBackgroundTime(0);
        }
        CalraTro.sendStateToFlutterModule("psUtil", "onRestart");
        FlutterGameBridge.onRestart(context);
    }

    public static void onResume() {
        Log.d("WordConnectAssocaitons", "activity resuming");
        NativeBridge.appPaused = false;
        // Set before isActualAppResume runs, so within this method that check depends only on
        // FlutterHostActivity.isResumed.
        NativeBridge.inAppActivity = true;
        CalraTro.sendStateToFlutterModule("psUtil", "onResume");
        adsManager.onResume(isActualAppResume());

        // App-open tracking, the server time refresh and FlutterGameBridge.onResume run only on a
        // real return. The resume report and the pending hard-update check run every time.
        if (isActualAppResume()) {
            Analytics.setAppOpen();
            ServerTimeSync.fetchServerTime();
            FlutterGameBridge.onResume();
        }
        Analytics.sendReport("App resumed");
        checkAndTriggerPendingUpdateFlow();

    }

    public static void onStart() {
        Log.d("WordConnectAssocaitons", "activity starting");
        CalraTro.sendStateToFlutterModule("psUtil", "onStart");
        FlutterGameBridge.onStart();
    }

    public static void onStop() {
        // While this is false, isOnAnyAppActivity depends only on FlutterHostActivity.isResumed.
        NativeBridge.inAppActivity = false;
        CalraTro.sendStateToFlutterModule("psUtil", "onStop");
        FlutterGameBridge.onStop();
        // The listener is unregistered but kept in the field, and it stays off until a later
        // forceUpdate registers a new one.
        if(NativeBridge.appUpdateManager != null
                && NativeBridge.installStateListener != null) {
            NativeBridge.appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Opens the URL with ACTION_VIEW from mainActivity. A parse or start failure, such as no app
     * able to handle the URI, is only printed.
     */
    public static void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(mainActivity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "0" returns at once. Otherwise the old listener is removed, a fresh manager and
     * listener are created, and the update info is requested asynchronously, continuing in
     * onUpdateInfoForForceUpdate or onForceUpdateFailed.
     */
    public static void forceUpdate(String type) {
        Log.d("WordConnectAssocaitons", "got call in native force update function");
        //hard:2/soft:1/none:0
        if (type.equals("0")) {
            return;
        };
        // Any value other than "1", such as "2" or "3", is labelled "hard" for tracking.
        String tp = type.equals("1") ? "soft" : "hard";
        // Unregistered before appUpdateManager is replaced, because the old manager is no longer
        // reachable afterwards.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        appUpdateManager = AppUpdateManagerFactory.create(appContext);
        String finalTp = tp;
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                NativeBridge.appUpdateManager.getAppUpdateInfo();
                Log.i("WordConnectAssocaitons", "force update install start");
                // Implement logic to show status of a flexible update.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    if(type.equals("0")) return;
                    try {
                        // A downloaded update is installed with completeUpdate for either type.
                        // The hard path also clears immediateUpdatePending, so onResume stops
                        // reopening the flow.
                        if (type.equals("1")) {
                            NativeBridge.appUpdateManager.completeUpdate();
                            TrackingManager.trackCounterNative("dialog", "force_update", "install_success", "soft", getVersionCode() + "", "", "", "", "");

                        } else {
                            immediateUpdatePending = false;
                            NativeBridge.appUpdateManager.completeUpdate();
                            TrackingManager.trackCounterNative("dialog", "force_update", "install_success", "hard", getVersionCode() + "", "", "", "", "");
                        }
                    } catch (Exception non) {
                        non.printStackTrace();
                    }
                }
                else if (installState.installStatus() == InstallStatus.INSTALLED) {
                } else if (installState.installStatus() == InstallStatus.PENDING) {
                } else if (installState.installStatus() == InstallStatus.DOWNLOADING && !isUpdateClicked()) {
                    // Tracked only on the first DOWNLOADING state, because updateClicked is set
                    // right after.
                    TrackingManager.trackCounterNative("dialog", "force_update", "update_click", finalTp, getVersionCode() + "", "", "", "", "");
                    updateClicked = true;
                } else if (installState.installStatus() == InstallStatus.FAILED) {
                    // FAILED and CANCELED are tracked each time they arrive; INSTALLED and PENDING
                    // are ignored.
                    TrackingManager.trackCounterNative("dialog", "force_update", "fail", finalTp, getVersionCode() + "", "", "", "", "");
                } else if (installState.installStatus() == InstallStatus.CANCELED) {
                    TrackingManager.trackCounterNative("dialog", "force_update", "cancel", finalTp, getVersionCode() + "", "", "", "", "");
                }
            }
        };
        Log.i("WordConnectAssocaitons", "this is force update v " + type);
        // Registered before the info is requested, so state updates from a flow started in the
        // success callback are caught.
        appUpdateManager.registerListener(installStateListener);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> onUpdateInfoForForceUpdate(type, appUpdateInfo))
                .addOnFailureListener(t -> onForceUpdateFailed(type, t));
    }

    /**
     * Posts showUpdateDownloadedDialog to the UI thread; needs mainActivity.
     */
    public static void popupSnackbarForCompleteUpdate() {
        mainActivity.runOnUiThread(()->{
            showUpdateDownloadedDialog();
        });
    }

    /**
     * Removes only the first matching entry; an activity that is not in the list changes nothing.
     */
    public static void removeActivity(Activity activity) {
        if(activityStack.contains(activity)) {
            activityStack.remove(activity);
        }

    }

    /**
     * Its only button, Install, is handled by UpdateDialogClickListener, which completes the
     * update. Must run on the UI thread, which popupSnackbarForCompleteUpdate ensures.
     */
    public static void showUpdateDownloadedDialog() {
        String title = "Download Completed";
        String message = "New update is ready!";
        String positiveButtonText = "Install";
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(positiveButtonText, new UpdateDialogClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Overwrites the context that init set to the activity, so later context lookups use the new
     * one.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Also appends the activity to activityStack and passes it to FlutterGameBridge.
     */
    public static void setCurrentActivity(Activity activity) {
        NativeBridge.currentActivity = activity;
        NativeBridge.activityStack.add(activity);
        FlutterGameBridge.setCurrentActivity(activity);
    }

    public static void setDelayedInitTime(int time) {
        NativeBridge.delayedInitTime = time;
    }

    /**
     * Starts the Play flow only when an update is available, the type asks for it and Play allows
     * that kind: "1" with FLEXIBLE allowed uses request code 101, and "2" with IMMEDIATE allowed
     * uses 102. Every other outcome, including an exception, goes to checkAndResumeGameFlow; for
     * example, type "2" with IMMEDIATE not allowed sends the resume message.
     */
    public static void onUpdateInfoForForceUpdate(String type, AppUpdateInfo appUpdateInfo) {
        try {
            Log.i("WordConnectAssocaitons", "force update start " + appUpdateInfo.updateAvailability());

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Log.i("WordConnectAssocaitons", "force update available");
                int version = appUpdateInfo.availableVersionCode();
                // Recorded before the type checks, so it is kept even when no flow starts.
                availableVersionCode = version;
                if (!type.equals("0")) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && type.equals("1")) {
                        Log.i("WordConnectAssocaitons", "force update flexible");
                        NativeBridge.appUpdateManager.startUpdateFlowForResult(
                                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                // The current activity making the update request.
                                mainActivity,
                                // Include a request code to later monitor this update request.
                                101);
                        // Tracked after the flow request returns. If starting the flow throws, the
                        // catch resumes the game flow instead and no view is tracked.
                        TrackingManager.trackCounterNative("dialog", "force_update", "view", "soft", getVersionCode() + "", "", "", "", "");

                    } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && type.equals("2")) {
                        Log.i("WordConnectAssocaitons", "force update immediate");
                        // Set before starting the flow, so every onResume reopens it until the
                        // download completes.
                        immediateUpdatePending = true;
                        NativeBridge.appUpdateManager.startUpdateFlowForResult(
                                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                mainActivity,
                                // Include a request code to later monitor this update request.
                                102);
                        TrackingManager.trackCounterNative("dialog", "force_update", "view", "hard", getVersionCode() + "", "", "", "", "");
                    } else {
                        checkAndResumeGameFlow(type);
                    }
                } else {
                    Log.i("WordConnectAssocaitons", "force update not starting:" + type);
                    checkAndResumeGameFlow(type);
                }
            } else {
                Log.i("WordConnectAssocaitons", "force update no update available:" + type);
                checkAndResumeGameFlow(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkAndResumeGameFlow(type);
        }
    }

    /**
     * A failed info request ends like an unavailable update: only a hard type resumes the Dart
     * game flow.
     */
    public static void onForceUpdateFailed(String type, Exception e) {
        Log.i("WordConnectAssocaitons", "force update failed");
        e.printStackTrace();
        checkAndResumeGameFlow(type);
    }

    /**
     * Logs the call through Logger, then starts the activity unless the intent is null.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {return;}
        activity.startActivity(intent);
    }

    /**
     * Same as the Activity variant, but starts the activity from a Context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {return;}
        context.startActivity(intent);
    }

    /**
     * If building the JSON fails, the error is printed and the id is not sent.
     */
    public static void sendAdjustIdToDart(String adjustId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", "native");
            jsonObject.put("action", "adjustIdCallback");
            jsonObject.put("adjustId", adjustId);
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
