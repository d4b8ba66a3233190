/*
 * Connects native Android code to one shared Flutter engine through static state. setActivity
 * stores the activity and engine and creates a method channel and a string message channel; calls
 * from dart land in onMethodCall, which dispatches on the method name to helper bridges and
 * answers through the result. Outgoing messages go through the sendDataToFlutterModule overloads,
 * which either launch FlutterHostActivity with the message or post it to the message channel.
 * Until dart sends "dartChannelInitialized" they are dropped, or queued when wait is set;
 * sendInitialConfig then marks the channels ready, sends or queues a first config message and
 * drains the queue on a timer.
 */
package calratro;

import app.notif.AdsManager;
import app.notif.FlutterGameBridge;

import analytics2.Analytics;
import analytics2.ExperimentManager;
import analytics2.FacebookManager;
import analytics2.IgniteBridge;
import analytics2.MiniGamesBridge;
import analytics2.NativeBridge;
import analytics2.NotificationPermissionHelper;
import analytics2.DataPrivacyBridge;
import analytics2.TrackingManager;
import analytics2.UserProfile;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CalraTro {

    /**
     * Set only by setActivity; the channels and FlutterHostActivity both use this one engine.
     */
    public static FlutterEngine flutterEngine = null;
    public static Activity currentActivity = null;
    public static MethodChannel methodChannel;
    public static BasicMessageChannel messageChannel;
    /**
     * True only after dart reports its listener through sendInitialConfig, or after
     * setChannelsInitialized; creating the channels alone does not set it.
     */
    public static Boolean channelsInitialized = false;
    /**
     * Holds every message queued while dart is not ready, not only ones flagged critical; null
     * until the first enqueue.
     */
    public static ArrayList criticalQueue = null;
    public static boolean shouldShowBanner = false;
    /**
     * Cleared only for the duration of the four-argument send, so an explicit shouldShowBanner
     * survives the inner overloads.
     */
    public static boolean allowBannerReset = true;
    public static boolean bannerPositionTop = false;

    /**
     * Sends one message to dart at once or drops it. With openActivity the message becomes
     * FlutterHostActivity's pending message and is sent when that activity configures the engine;
     * otherwise it is posted to the UI thread, where Flutter expects platform channel calls.
     */
    public static void sendDataToFlutterModule(final String message, final boolean openActivity) {
        // Reset the banner flag unless a caller has set it explicitly.
        if (allowBannerReset) {
            if (openActivity) {
                CalraTro.shouldShowBanner = false;
            }
        }

        // Before dart reports ready the message is only logged and lost, with no queueing; callers
        // who need delivery use the wait overload.
        if (channelsInitialized == false) {
            Log.i("CalraTro", "Channels not yet initialized. Message not sent. Message=" + message);
            return;
        }

        if (openActivity) {
            FlutterHostActivity.startActivity(currentActivity, message);
        } else {
            currentActivity.runOnUiThread(() -> {
                sendMessage(message);
            });
        }
    }

    /**
     * Like the two-argument send, but with wait set and dart not yet ready the message is appended
     * to the queue, its openActivity flag stored as isCritical, and sent later by
     * flushCriticalQueue. Without wait it falls through to the send that may drop it.
     */
    public static void sendDataToFlutterModule(String params, boolean openActivity, boolean wait) {
        // Reset the banner flag unless a caller has set it explicitly.
        if (allowBannerReset) {
            if (openActivity) {
                CalraTro.shouldShowBanner = false;
            }
        }

        if (wait && CalraTro.channelsInitialized == false) {
            CalraTro.enqueueMessage(params, openActivity, false);
        } else {
            CalraTro.sendDataToFlutterModule(params, openActivity);
        }
    }

    /**
     * Sets shouldShowBanner to enableBanner and turns off the reset so the inner overloads keep
     * it; for example enableBanner true with openActivity true leaves the flag true for
     * FlutterHostActivity.onCreate, where the other overloads would clear it. The reset is turned
     * back on afterwards.
     */
    public static void sendDataToFlutterModule(String params, boolean openActivity, boolean wait, boolean enableBanner) {

        // This sets up the banner so it can be shown.
        CalraTro.shouldShowBanner = enableBanner;
        allowBannerReset = false;
        CalraTro.sendDataToFlutterModule(params, openActivity, wait);
        allowBannerReset = true;
    }

    /**
     * One queued outgoing message; isCritical is reused as the openActivity flag when
     * flushCriticalQueue resends it.
     */
    public static class QueuedMessage {
        public String message;
        public boolean isCritical;

        public QueuedMessage(String message, Boolean isCritical) {
            this.message = message;
            this.isCritical = isCritical;
        }
    }

    /**
     * Queues a message for the flutter engine while the flutter channels are not yet
     * initialized. The queue is processed in {@link #sendInitialConfig()}, once dart has
     * reported that its channel is initialized.
     *
     * @param message    the message to send
     * @param isCritical passed on as the openActivity flag when the message is sent
     * @param front      whether to put the message at the front of the queue
     */
    public static void enqueueMessage(String message, boolean isCritical, boolean front) {
        QueuedMessage queuedMessage = new QueuedMessage(message, isCritical);
        if (CalraTro.criticalQueue == null) {
            CalraTro.criticalQueue = new ArrayList<>();
        }
        if (front) {
            // Front insertion lets sendInitialConfig put its config ahead of messages queued
            // earlier.
            CalraTro.criticalQueue.add(0, queuedMessage);
        } else {
            CalraTro.criticalQueue.add(queuedMessage);
        }
    }

    /**
     * Creates both channels on the engine's dart executor and routes every call on the method
     * channel to onMethodCall; the channel names must match the ones dart uses. Without an engine
     * it returns false, so setActivity must run first. It does not set channelsInitialized, since
     * readiness is assumed only once dart replies.
     */
    public static Boolean initializeChannels() {
        if (CalraTro.flutterEngine == null) {
            Log.e("CalraTro", "Channels being initialized before FlutterEngine, ensure CalraTro.setActivity is called first");
            return false;
        }
        Log.i("CalraTro", "Attempting to initialize flutter channels");
        // A set flag means the channels already exist and dart has answered, so nothing is
        // recreated; setActivity clears the flag so a new engine gets new channels.
        if (CalraTro.channelsInitialized) {
            return true;
        }
        DartExecutor dartExecutor = CalraTro.flutterEngine.getDartExecutor();
        CalraTro.methodChannel = new MethodChannel(dartExecutor, "in.mellavo.flutter.method");
        CalraTro.messageChannel = new BasicMessageChannel(dartExecutor, "in.mellavo.flutter.message", StringCodec.INSTANCE);

        CalraTro.methodChannel.setMethodCallHandler((call, result) -> {
            onMethodCall(call, result);
        });

        return true;
    }

    /**
     * Handles the method calls coming from dart.
     */
    public static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each case shown replies through result once, with a value, null or an error; names not
        // listed go to ExperimentsConfig, and if it does not handle them the call is reported as
        // not implemented.
        String method = call.method;
        Log.i("CalraTro", "On method call triggered:" + method);
        switch (method) {
            case "experiment":
                String name = call.argument("name");
                // Returns the variant chosen for the experiment named by the "name" argument.
                String expResult = ExperimentManager.getChosenVariant(name);

                Log.i("CalraTro", "Handling dart call for experiment variant:" + expResult);
                result.success(expResult);
                break;

            case "ignite":
                String key = IgniteBridge.handleDartCall(call);
                Log.d("CalraTro", "Handling dart call for PSDTIgniteSdkWrapper:" + key);
                result.success(key);
                break;

            case "adsManager":
                boolean adsManagerResult = AdsManager.handleDartCall(call);
                result.success(adsManagerResult);
                break;

            case "psutil":
                String psutilResult = NativeBridge.handleDartCall(call);
                Log.i("CalraTro", "Handling dart call for psutil:" + psutilResult);
                result.success(psutilResult);
                break;

            case "PSNotifPermAndroid":
                String permTypeAndroid = NotificationPermissionHelper.handleDartCall(call);
                Log.d("CalraTro", "Handling dart call for PSNotifPermAndroid:" + permTypeAndroid);
                result.success(permTypeAndroid);
                break;

            case "gameSpecific":
                String dartCall = FlutterGameBridge.handleDartCall(call);
                Log.i("CalraTro", "Handling dart call for gameSpecific:" + dartCall);
                result.success(dartCall);
                break;

            case "facebook":
                boolean success = FacebookManager.handleDartCall(call);
                Log.i("CalraTro", "Handling dart call for facebook:" + success);
                result.success(success);
                break;

            case "selroRel":
            case "mediation":
                result.success(null);
                break;

            // These names share one bridge, which receives the whole call and supplies the reply.
            case "LetterRush":
            case "WordSearch":
            case "LetterHunt":
            case "Boggle":
            case "PSContent":
                result.success(MiniGamesBridge.handleDartCall(call));
                break;

            case "acceptPrivacyPolicy":
                // Profile updates reply 1 on success or an "Exception" error carrying the message,
                // so dart can tell a failure from success.
                try {
                    UserProfile.get().acceptPrivacyPolicy();
                    result.success(1);
                } catch (Exception e) {
                    result.error("Exception", e.getMessage(), null);
                }
                break;

            case "updateChosenCountry":
                String countryCode = call.argument("cc");
                try {
                    UserProfile.get().updateChosenCountry(countryCode);
                    result.success(1);
                } catch (Exception e) {
                    result.error("Exception", e.getMessage(), null);
                }
                break;

            case "updateNameEmail":
                String name1 = call.argument("name");
                String email = call.argument("email");

                try {
                    UserProfile.get().updateNameEmail(name1, email);
                    result.success(1);
                } catch (Exception e) {
                    result.error("Exception", e.getMessage(), null);
                }
                break;

            case "updateAgeRange":
                String cmin = call.argument("cmin");
                String cmax = call.argument("cmax");
                try {
                    UserProfile.get().updateAgeRange(cmin, cmax);
                    result.success(1);
                } catch (Exception e) {
                    result.error("Exception", e.getMessage(), null);
                }
                break;

            case "data_privacy":
                try {
                    // A Map argument is turned into a JSON object string and any other value into
                    // its toString; null arguments throw inside the try and end as an error reply.
                    DataPrivacyBridge.sendDataPrivacyStatesToGame(call.arguments instanceof Map
                            ? new JSONObject((Map) call.arguments).toString() : call.arguments.toString());
                    result.success(1);
                } catch (Exception e) {
                    result.error("Exception", e.getMessage(), null);
                }
                break;

            case "initializeCustomView":
                // Opens the host activity with an empty message, which configureFlutterEngine
                // skips, so nothing is sent on launch.
                FlutterHostActivity.startActivity(currentActivity, "");
                result.success(null);
                break;

            case "showNativeToast":
                String message = call.argument("msg");
                NativeBridge.showMessage(message);
                result.success(null);
                break;

            case "dartChannelInitialized":
                // Dart's signal that it listens: this marks the channels ready, then sends the
                // config and the queued messages.
                sendInitialConfig();
                // The ads start once Dart listens, since their config reads the experiments and
                // runtimes that Dart's Crux modules load.
                NativeBridge.initAds();
                result.success(null);
                break;

            case "getBatteryLevel":
                int batteryLevel = NativeBridge.getBatteryLevel();
                // NativeBridge reports -1 when the level can't be read, which becomes an
                // "UNAVAILABLE" error.
                if (batteryLevel != -1) {
                    result.success(batteryLevel);
                } else {
                    result.error("UNAVAILABLE", "Battery level not available.", null);
                }
                break;

            case "logFlutterException":
                // e is the dart error text and s its stack trace text, whose first line names the
                // failing frame.
                String e = call.argument("e");
                String s = call.argument("s");

                // send it on as-is
                Analytics.sendReport(s);

                Exception new_ex = new Exception(e);

                // Give the java exception a stack trace built from the first dart frame.
                try {
                    if (s.length() > 0) {
                        String[] parts = s.split("\n");
                        String l0 = parts[0]; // holds the exception stacktrace line

                        // e.g. #0      MyHomePageState._incrementCounter1 (package:untitled/main.dart:35:7)
                        l0 = l0.replace("#0", "");
                        l0 = l0.replace(" ", "");

                        String[] l0_parts = l0.split("[\\(\\)\\:]+"); // split out
                        if (l0_parts.length >= 4) {
                            String filename = l0_parts[2];
                            String line = l0_parts[3];

                            String[] classAndMethod = l0_parts[0].split("\\.");
                            // A name without a dot, or a line that is not a number, leaves the
                            // default trace, because parseInt's exception is caught below.
                            if (classAndMethod.length >= 2) {
                                int line_i = Integer.parseInt(line);
                                StackTraceElement[] javaStackTrace = new StackTraceElement[]{new StackTraceElement(classAndMethod[0], classAndMethod[1], filename, line_i)};
                                new_ex.setStackTrace(javaStackTrace);
                            }
                        }
                    }
                } catch (Exception _ex) {

                }

                // Logged whether or not parsing worked; on failure, including a null s, the
                // exception keeps the Java trace captured when it was created.
                Analytics.logException(new_ex);

                result.success(1);
                break;

            case "sendTrackingFlutter":
                String k = call.argument("k");
                String p = call.argument("p");
                String c = call.argument("c");
                String o = call.argument("o");
                String f = call.argument("f");
                String g = call.argument("g");
                String s1 = call.argument("s");
                String co = call.argument("co");
                String app = call.argument("app");

                // defaults
                if (s1 == null) {
                    s1 = "";
                }
                // co falls back to "1" when missing or empty, while s and app only replace null
                // with an empty string.
                if (co == null || co.equals("")) {
                    co = "1";
                }
                if (app == null) {
                    app = "";
                }

                try {
                    TrackingManager.trackCounter(k, p, c, o, f, g, s1, co, app);
                    result.success(1);
                } catch (Exception e1) {
                    result.error("Exception", e1.getMessage(), null);
                }
                break;

            default: {
                boolean handled = ExperimentsConfig.handleDartCall(call, result);
                if (!handled) result.notImplemented();
            }
        }
    }

    /**
     * Sends without a reply callback; messageChannel exists only after initializeChannels, and
     * inside this class the call is reached only after sendDataToFlutterModule has checked
     * channelsInitialized.
     */
    public static void sendMessage(String message) {
        messageChannel.send(message);
    }

    /**
     * Incrementally dumps any critical messages into sendDataToFlutterModule
     */
    public static void flushCriticalQueue() {

        if (CalraTro.criticalQueue != null) {
            if (CalraTro.criticalQueue.size() > 0) {

                // Worked example: 3 queued messages give (3 + 5) * 1000 = 8000 ms at 200 ms per
                // tick, about 40 ticks, far more than the 3 sends needed, since each tick sends at
                // most one message.
                long time = ((CalraTro.criticalQueue.size() + 5) * 1000); // add an overhead of 5 seconds
                int tick = 200; // pump every 0.2 seconds

                // The timer captures this iterator, so it works on the live queue and removes each
                // entry after sending it.
                final Iterator iterator2 = CalraTro.criticalQueue.iterator();

                CountDownTimer counter = new CountDownTimer(time, tick) {
                    // Android's CountDownTimer calls onTick right after start, so this flag skips
                    // that first tick and the first message leaves about 200 ms later.
                    public boolean started = false;

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (started) {
                            processNext();
                        }
                        started = true;
                    }

                    @Override
                    public void onFinish() {
                        processNext();
                    }

                    public final void processNext() {
                        try {
                            // only send if there are items in the queue
                            if (iterator2.hasNext()) {
                                QueuedMessage queuedMessage = (QueuedMessage) iterator2.next();
                                Log.i("CalraTro", "Processing Critical Queue params=" + queuedMessage.message);
                                CalraTro.sendDataToFlutterModule(queuedMessage.message, queuedMessage.isCritical);
                                // Removed only after a successful send; if the send throws, the
                                // exception is logged and the entry stays in the list while the
                                // iterator moves past it.
                                iterator2.remove();
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                };
                counter.start();
            }
        }
    }

    public static boolean getFlutterBannerPositionTop() {
        return CalraTro.bannerPositionTop;
    }

    public static boolean getShouldShowBanner() {
        return CalraTro.shouldShowBanner;
    }

    /**
     * Marks the channels ready first, so the sends and the flush below pass the readiness check. A
     * non-game app gets a config message of profile fields placed at the front of the queue; a
     * Flutter game gets device details sent at once. Either way the queue is then drained.
     */
    public static void sendInitialConfig() {
        CalraTro.channelsInitialized = true;
        if (FlutterGameBridge.getIsFlutterGame() == false) {
            JSONObject params = new JSONObject();
            try {
                // If a profile getter throws, the catch keeps whatever fields were already put and
                // the message still goes out; a null value is written as the text "null" because
                // of the "" + concatenation.
                UserProfile userProfileInstance = UserProfile.get();
                params.put("route", "config");
                params.put("g", "42");
                params.put("c", "0");

                params.put("pi", "" + userProfileInstance.getPsId());
                params.put("email", "" + userProfileInstance.getEmail());
                params.put("createdAt", "" + userProfileInstance.getCreated());
                params.put("tr", "" + userProfileInstance.getTrackingRefId());
                params.put("gi", "" + userProfileInstance.getGameUserInfoHash());
            } catch (Exception _e) {
            }
            // Example: if two state messages were queued while dart was starting, the queue
            // becomes config, state, state, and the flush sends them in that order.
            enqueueMessage(params.toString(), false, true);
        } else {
            JSONObject params = new JSONObject();
            try {

                params.put("route", "psUtil");
                params.put("action", "device");
                params.put("b", "" + NativeBridge.getVersionCode());
                params.put("c", NativeBridge.getCountry());
                params.put("dw", NativeBridge.getDeviceWidth());
                params.put("dh", NativeBridge.getDeviceHeight());
                params.put("osv", NativeBridge.getOsVersion());
                params.put("m", NativeBridge.getDeviceModel());
                params.put("manufacturer", NativeBridge.getDeviceManufacturer());
                params.put("osTheme", NativeBridge.getDeviceOSTheme());
                params.put("drr", "" + NativeBridge.getDeviceRefreshRate());
                params.put("tm", NativeBridge.getTotalMemory());
            } catch (Exception _e) {
            }
            CalraTro.sendDataToFlutterModule(params.toString(), false); // channels are initialized at this point
        }
        CalraTro.flushCriticalQueue();
    }

    public static boolean isChannelsInitialized() {
        return channelsInitialized;
    }

    /**
     * Sends a route and action state message at once, or drops it when dart is not ready;
     * FlutterHostActivity's lifecycle callbacks use it.
     */
    public static void sendFlutterStateToFlutterModule(String route, String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("route", route);
            params.put("action", action);
            params.put("appActive", NativeBridge.isOnAnyAppActivity());
        } catch (Exception e) {
        }
        CalraTro.sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * Same message as sendFlutterStateToFlutterModule, but queued until dart is ready instead of
     * lost.
     */
    public static void sendStateToFlutterModule(String route, String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("route", route);
            params.put("action", action);
            params.put("appActive", NativeBridge.isOnAnyAppActivity());
        } catch (Exception e) {
        }
        CalraTro.sendDataToFlutterModule(params.toString(), false, true);
    }


    /**
     * Must run before initializeChannels and before any send that opens an activity. Clearing
     * channelsInitialized makes initializeChannels build channels on the new engine and makes
     * later sends wait for that engine's dart to report ready.
     */
    public static void setActivity(
            Activity currentActivity,
            FlutterEngine flutterEngine
    ) {
        Log.i("CalraTro", "flutter - engine is initialized from Java");
        CalraTro.currentActivity = currentActivity;
        CalraTro.flutterEngine = flutterEngine;
        CalraTro.channelsInitialized = false;
        CalraTro.initializeChannels();
    }

    /**
     * Sets the readiness flag directly instead of waiting for dart's signal, and does not flush
     * the queue.
     */
    public static void setChannelsInitialized(boolean channelsInitialized) {
        CalraTro.channelsInitialized = channelsInitialized;
    }

    // Can set where the banner will be placed top or bottom.
    public static void setFlutterBannerPositionTop(boolean positionTop) {
        CalraTro.bannerPositionTop = positionTop;
    }

}
