/*
 * Starts MainActivity under Robolectric and calls its Flutter method channel as Dart would. Each
 * test checks the direct reply and the messages the native side sends back to Dart. startApp
 * records every payload delivered to Dart in toDart, announces that the Dart channel is ready, and
 * idles ten seconds of main-looper time so startup work and queued messages run. call builds an
 * argument map from key/value pairs, invokes a channel method and idles one second so a reply
 * posted to the main looper is captured. sentToDart then searches the recorded payloads by
 * substring.
 */
package calratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics2.NativeBridge;
import in.mellavo.wordtrip.association.MainActivity;
import io.embrace.android.embracesdk.Embrace;
import io.flutter.plugin.common.MethodChannel;

/** The Dart calls on "in.mellavo.flutter.method", through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class CalraTroChannelTest {
    private static final String CHANNEL = "in.mellavo.flutter.method";
    /**
     * String form of each payload sent to Dart, in arrival order. The listener added in startApp
     * fills it and sentToDart searches it.
     */
    private final List<String> toDart = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void startApp() {
        // setup() drives the activity through create, start and resume, as the app's own start
        // would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFlutterEngine().getDartExecutor().addDartListener((channel, method, payload, reply) -> toDart.add(String.valueOf(payload)));
        // Marks Dart as listening. The ten idle seconds after it let delayed startup work run
        // before any test body.
        call("dartChannelInitialized");
        idle(10);
    }

    /**
     * Arguments come in pairs, key then value: call("experiment", "name", "cmp_consent") sends the
     * map {name=cmp_consent}. An odd count would end on keysAndValues[i + 1] with an index error.
     */
    private Object call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The one-slot array lets the anonymous Result store the outcome. It stays "no reply" if
        // none of the Result methods runs during the idle, which tells a silent handler apart from
        // a null success.
        Object[] reply = {"no reply"};
        activity.getFlutterEngine().getDartExecutor().callFromDart(CHANNEL, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            // Errors become "error " followed by the code, so tests can compare them as plain
            // strings.
            public void error(String code, String message, Object details) {
                reply[0] = "error " + code;
            }

            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        // One second of looper time lets a reply posted back to the main thread arrive before
        // reply[0] is read.
        idle(1);
        return reply[0];
    }

    private static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task due within that
        // span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean sentToDart(String part) {
        return toDart.stream().anyMatch(m -> m.contains(part));
    }

    @Test
    public void startsTelemetryTracksTheActivityAndSendsTheDevice() {
        assertTrue(Embrace.getInstance().isStarted());
        assertEquals(activity, NativeBridge.getCurrentActivity());
        assertTrue(sentToDart("\"action\":\"device\""));
        // queued while Dart was not listening, sent once it was
        assertTrue(sentToDart("\"action\":\"blockingCalls\""));
    }

    @Test
    public void callsThatOnlyStartSomethingStillReply() {
        // These methods only start work, yet each still replies with a null success rather than
        // leaving "no reply".
        assertEquals(null, call("selroRel"));
        assertEquals(null, call("mediation"));
        assertEquals(null, call("dartChannelInitialized"));
    }

    @Test
    public void experimentWithoutAVariantIsZero() {
        // With no variant assigned, the experiment's value comes back as the string "0".
        assertEquals("0", call("experiment", "name", "cmp_consent"));
    }

    @Test
    public void psutilAnswersDeviceQueriesAndSendsAsyncResults() {
        // psutil replies are strings, so booleans and the screen width are compared in string
        // form.
        assertEquals("true", call("psutil", "a", "isOnline"));
        assertEquals(Integer.toString(activity.getResources().getDisplayMetrics().widthPixels), call("psutil", "a", "getDeviceWidth"));
        NativeBridge.adjustId = ""; // not read yet in this process
        // With the id cleared, getAdjustId still replies "true", and the id reaches Dart through
        // adjustIdCallback.
        assertEquals("true", call("psutil", "a", "getAdjustId"));
        assertTrue(sentToDart("adjustIdCallback"));
        call("psutil", "a", "getFCMToken");
        assertTrue(sentToDart("fcmTokenCallback"));
        call("psutil", "a", "forceUpdate", "type", "2");
        assertTrue(sentToDart("updateInfraResumeGameFlow"));
        // An unknown action still replies with a null success.
        assertEquals(null, call("psutil", "a", "unknown"));
    }

    @Test
    public void notificationPermissionRequestAndItsAnswer() {
        assertEquals("false", call("PSNotifPermAndroid", "a", "isNotifPermGrantedAndroid"));
        assertEquals("true", call("PSNotifPermAndroid", "a", "requestNotifPermissionPopup"));
        // The same request code is passed back in the grant below. The grant then reaches Dart as
        // permStatus "1".
        assertEquals(3225, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(3225, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1);
        assertTrue(sentToDart("\"permStatus\":\"1\""));
    }

    @Test
    public void gameSpecificReadsBatteryAndSchedulesTheTestNotification() {
        // The shadowed BatteryManager reports 87, which the handler returns as the float string
        // "87.0".
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 87);
        assertEquals("87.0", call("gameSpecific", "a", "getBatteryLevel"));
        assertEquals("true", call("gameSpecific", "a", "sendTestNotif", "n", 1));
        // Passes if any scheduled alarm's PendingIntent carries an info extra whose JSON contains
        // type 5.
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(a -> shadowOf(a.operation).getSavedIntent().getStringExtra("info").contains("\"type\":5")));
    }

    @Test
    public void gameSpecificAdjustEventGoesToAttribution() {
        assertEquals("true", call("gameSpecific", "a", "adjustEvent", "refid", "r1", "eventToken", "tok42", "duration", "30", "eventName", "lvl"));
        // The last entry of trackedEvents is read as the event just sent, with refid among its
        // partner parameters.
        assertEquals("r1", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).partnerParameters.get("refid"));
        // A level's incentive event carries its token.
        analytics2.Analytics.incentLevelComplete("7", "tok7");
        assertEquals("tok7", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).eventToken);
    }

    @Test
    public void facebookHasNoSessionSoLoginFails() {
        // The facebook replies are Booleans, not the strings that psutil and gameSpecific return.
        assertEquals(false, call("facebook", "a", "isLoggedIn"));
        assertEquals(true, call("facebook", "a", "login", "p", "public_profile"));
        // Login replies true at once, and the failure then reaches Dart as success -1 on the
        // facebook route.
        assertTrue(sentToDart("{\"type\":\"login\",\"success\":-1,\"route\":\"facebook\"}"));
    }

    @Test
    public void miniGameDataReachesDartUnderItsObject() {
        assertEquals(true, call("LetterRush", "a", "handleMiniGamesData", "score", 120));
        // The arguments reach Dart as a JSON string under data, so their quotes appear escaped
        // inside the payload.
        assertTrue(sentToDart("\"route\":\"psMiniGamesObj\",\"action\":\"handleMiniGamesData\",\"data\":\"{\\\"score\\\":120}\""));
    }

    @Test
    public void profileUpdatesComeBackToDart() {
        // Replies with 1 and echoes the change to Dart on the userObj route.
        assertEquals(1, call("updateChosenCountry", "cc", "IN"));
        assertTrue(sentToDart("\"route\":\"userObj\",\"action\":\"updateChosenCountry\""));
    }

    @Test
    public void dataPrivacyPassesItsArgumentsAsJson() {
        assertEquals(1, call("data_privacy", "consent", 1));
        assertTrue(sentToDart("\"data\":\"{\\\"consent\\\":1}\""));
    }

    @Test
    public void customViewOpensTheHostActivity() {
        call("initializeCustomView");
        // The start is read from the application's shadow, which keeps the next started activity.
        assertEquals(FlutterHostActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeToastShowsTheMessage() {
        call("showNativeToast", "msg", "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flutterExceptionIsRecordedWithTheDartFrame() {
        assertEquals(1, call("logFlutterException", "e", "Bad state", "s", "#0      GameState.load (package:game/state.dart:35:7)"));
        StackTraceElement frame = FirebaseCrashlytics.getInstance().recorded.get(FirebaseCrashlytics.getInstance().recorded.size() - 1).getStackTrace()[0];
        assertEquals("GameState.load game/state.dart:35", frame.getClassName() + "." + frame.getMethodName() + " " + frame.getFileName() + ":" + frame.getLineNumber());
    }

    @Test
    public void trackingFromFlutterBouncesBackAsACounter() {
        assertEquals(1, call("sendTrackingFlutter", "k", "level", "p", "complete", "c", "5"));
        // The entry comes back as colon-joined text, with empty fields for keys not given and 1
        // after them.
        assertTrue(sentToDart("level:complete:5:::::1:"));
    }

    @Test
    public void otherMethodsGoToExperimentsConfig() {
        // Names the channel does not handle fall through to the experiments config. getExpMap
        // gives an empty map, and an unknown name ends in notImplemented.
        assertEquals(new HashMap<>(), call("getExpMap"));
        assertEquals("not implemented", call("noSuchMethod"));
    }
}
