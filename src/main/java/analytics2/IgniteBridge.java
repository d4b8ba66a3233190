/*
 * Connects the app to the Ignite service and relays its auto-update setting and update broadcasts.
 * onCreate waits two seconds, initialises the SDK on the UI thread, then queues connectToIgnite on
 * the single-thread executor, and onDestroy disconnects. The service handle, executor, context
 * wrapper, update receiver and connection listener are static and shared, and the last three are
 * built on first use and then reused. onStart and onStop pair receiver registration, and
 * handleDartCall routes Flutter requests to the auto-update getter and setter.
 */
package analytics2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;

import in.mellavo.common.PSDTAutoUpdateReceiver;

import io.flutter.plugin.common.MethodCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IgniteBridge {

    /**
     * Set only by the init call in onCreate; it stays null until that runs, and connect and
     * disconnect do nothing while it is null.
     */
    public static IIgniteService igniteService;

    /**
     * One background thread, so connection work queued here runs in submission order and off the
     * UI thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Wraps the application context of whichever Context first reaches getContextWrapperObj; later
     * arguments are ignored.
     */
    public static ContextWrapper contextWrapper;

    /**
     * Kept as a single instance because unregisterReceiver must be given the same object that was
     * registered.
     */
    public static PSDTAutoUpdateReceiver autoUpdateReceiver;

    /**
     * Shared so that disconnect passes the same listener object that connect was given.
     */
    public static IgniteConnectionListener connectionCallback;

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void connectToIgnite() {
        try {
            if (igniteService!=null) {
                IgniteConnectionListener psDtIgniteConnectionCallbackObj = getPSDtIgniteConnectionCallbackObj();
                igniteService.connect(psDtIgniteConnectionCallbackObj);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void disconnectToIgnite() {
        try{
            if (igniteService!=null) {
                igniteService.disconnect(getPSDtIgniteConnectionCallbackObj());
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static ContextWrapper getContextWrapperObj(Context context){
        if(contextWrapper==null) {
            contextWrapper = new ContextWrapper(context.getApplicationContext());
        }
        return contextWrapper;
    }

    public static boolean getIsDTAutoUpdateEnabled() {
        try {
            // Boolean.TRUE.equals maps a null result from the SDK to false instead of throwing on
            // unboxing.
            boolean isAutoUpdateEnabled = Boolean.TRUE.equals(IgniteServiceSdk.INSTANCE.getIsAutoUpdateEnabled());

            // The counter records the status as the string "true" or "false" before the method
            // returns; an exception skips it.
            TrackingManager.trackCounterNative(
                    "ignite_auto_update",
                    "",
                    "",
                    "permission_status",
                    "" + isAutoUpdateEnabled,
                    "",
                    "",
                    "",
                    "");
            if (isAutoUpdateEnabled) {
                Log.d("WordConnectAssocaitons", "Ignite getIsDTAutoUpdateEnabled true");
                return true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordConnectAssocaitons", "Ignite error while getting auto update status:" + e);
        }
        // Reached both when the flag is false and after an exception, so a failure reads as
        // disabled.
        Log.d("WordConnectAssocaitons", "Ignite getIsDTAutoUpdateEnabled false");
        return false;
    }

    public static PSDTAutoUpdateReceiver getPSDTAutoUpdateReceiverObj() {
        if(autoUpdateReceiver==null) {
            autoUpdateReceiver = new PSDTAutoUpdateReceiver();
        }
        return autoUpdateReceiver;
    }

    public static IgniteConnectionListener getPSDtIgniteConnectionCallbackObj() {
        if(connectionCallback==null) {
            connectionCallback = new IgniteConnectionListener();
        }
        return connectionCallback;
    }

    /**
     * Returns "true"/"false" for known actions and null for unknown or missing ones.
     */
    public static String handleDartCall(MethodCall call) {
        String action = call.argument("a");

        Log.d("WordConnectAssocaitons", "flutter handle Dart Call PSDTIgniteWrapper - action:" + action);
        if (action == null) {
            return null;
        }
        switch (action) {
            case "setIsDTAutoUpdateEnabled":
                // Only the exact string "true" enables; "TRUE" or any other value disables, and a
                // missing argument makes setIsDTAutoUpdateEnabled catch the exception and return
                // false.
                String enableAutoUpdate = call.argument("shouldEnableDTAutoUpdate");
                return "" + IgniteBridge.setIsDTAutoUpdateEnabled(enableAutoUpdate);
            case "getIsDTAutoUpdateEnabled":
                return "" + IgniteBridge.getIsDTAutoUpdateEnabled();
            default:
                return null;
        }
    }

    public static void onCreate(Activity activity) {
        try {
            // initialise and connect to Ignite after a short delay
            new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                // onFinish fires once, about two seconds after start, because the interval equals
                // the total; onTick is left empty.
                @Override
                public void onFinish() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // If init throws, igniteService keeps its old value and no connect
                                // is queued.
                                igniteService = IgniteServiceSdk.INSTANCE.init(activity, "YOUR_IGNITE_CLIENT_ID", true);
                                getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectToIgnite();
                                    }
                                });
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    });

                }
            }.start();
        } catch(Exception e) {
            Analytics.logException(e);
        }
    }

    public static void onDestroy(){
        disconnectToIgnite();
    }

    public static void onStart(Context context) {
        registerUpdateJobListener(context);
    }

    public static void onStop(Context context) {
        unregisterUpdateJobListener(context);
    }


    public static void registerUpdateJobListener(Context context) {
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED");
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED");
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS");
            filter.addAction("com.welsavel.ignite.ACTION_APP_UPDATE_FAILED");
            // From Android 14 the overload with a flags argument is used, as that release expects
            // receivers registered at runtime to declare one; older releases use the two-argument
            // form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // for android 14
                getContextWrapperObj(context).registerReceiver(getPSDTAutoUpdateReceiverObj(), filter, 2);
            } else {
                getContextWrapperObj(context).registerReceiver(getPSDTAutoUpdateReceiverObj(), filter);
            }
        } catch(Exception e) {
            Analytics.logException(e);
        }
    }

    public static boolean setIsDTAutoUpdateEnabled(String enable) {
        try {
            // Any string other than exactly "true" passes false; a null enable throws here and
            // lands in the catch, returning false.
            IgniteServiceSdk.INSTANCE.setAutoUpdateEnabled(enable.equals("true"), true, null, null);

            TrackingManager.trackCounterNative(
                    "ignite_auto_update",
                    "",
                    "",
                    "ignite_auto_update_enabled",
                    "" + enable,
                    "",
                    "",
                    "",
                    "");
            // True means only that the SDK call and the counter did not throw, not that
            // auto-update is now on.
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    public static void unregisterUpdateJobListener(Context context) {
        try{
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and logged, so onStop without a prior onStart does no harm.
            getContextWrapperObj(context).unregisterReceiver(getPSDTAutoUpdateReceiverObj());
        } catch(Exception e) {
           Analytics.logException(e);
        }
    }
}
