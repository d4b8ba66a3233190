/*
 * Boots the app under Robolectric and plays a line-based script against it, collecting every
 * printed line in out and returning it. play starts each top-level server.*Server class found on
 * the test class path, then launches MainActivity from the launcher intent on a prepared device.
 * For each script line it prints the line, runs step and calls settle. settle drains the main
 * looper, follows activity starts and finishes, and prints new notifications, toasts and dialogs,
 * while Dart messages and HTTP request log lines are printed as they arrive. When the script ends,
 * servers are stopped and system properties restored.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import in.mellavo.wordtrip.association.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start command: the host's part of a run. It starts the stand-in servers, boots the app as
 * Android would (GameApplication, then MainActivity from the launcher) and plays the Dart side
 * from a script (README, "Start"), printing what comes back. No logic of the app lives here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlayer {
    private static final Logger SERVER_LOG = Logger.getLogger("com.sun.net.httpserver");

    /**
     * Every printed line in order; script lines appear with "> " in front, which tests use to
     * slice the output.
     */
    private final List<String> out = new ArrayList<>();
    /**
     * One entry per started server, or null when its start gave back no instance of its class;
     * play skips nulls when stopping.
     */
    private final List<Object> servers = new ArrayList<>();
    /**
     * Copy of the system properties taken before any server starts, put back once the script ends.
     */
    private Properties propertiesBefore;
    /**
     * Keys built from id, post time and title, so settle prints each posted notification once,
     * even though it lists all active ones every time.
     */
    private final Set<String> seenNotifications = new HashSet<>();
    /**
     * Number of toasts already reported; only the latest text is printed when the count grows, so
     * two toasts between settles give one line.
     */
    private int seenToasts;
    /**
     * The last dialog printed, so a dialog that stays open is not printed again.
     */
    private Dialog seenDialog;
    /**
     * Total time moveClock has advanced; wall-clock (RTC) alarms are compared against
     * System.currentTimeMillis plus this offset, elapsed alarms against
     * SystemClock.elapsedRealtime.
     */
    private long clockOffsetMs;
    private Application app;
    private ActivityController<MainActivity> activity;
    /** The JDK's HTTP server logs each request it answers; the stand-in servers all use it. */
    private final Handler serverRequests = new Handler() {
        @Override
        public void publish(LogRecord record) {
            String message = record.getMessage();
            // Only records containing " [" are treated as request lines and printed; other server
            // log records are dropped.
            if (message != null && message.contains(" [")) {
                print("server: " + message);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    /** The task's activities, the one in front first. */
    private final Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();

    @Test
    public void play() throws Exception {
        // An unset or empty start.script property falls back to scripts/start.script, relative to
        // the working directory.
        String script = System.getProperty("start.script", "");
        play(Files.readAllLines(new File(script.isEmpty() ? "scripts/start.script" : script).toPath(), StandardCharsets.UTF_8));
    }

    /** Plays the lines and returns what was printed, one entry a line. */
    public List<String> play(List<String> lines) throws Exception {
        startServers();
        launch();
        for (String line : lines) {
            // Blank lines and lines starting with # are neither printed nor run.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            step(line);
            // Settling after each step means a line's effects are printed before the next line's
            // echo.
            settle();
        }
        // Detaching the handler first keeps later server log records out of out.
        SERVER_LOG.removeHandler(serverRequests);
        for (Object server : servers) {
            try {
                // Null entries have nothing to stop, and a server class without a public stop
                // method is left running.
                if (server == null) {
                    continue;
                }
                server.getClass().getMethod("stop").invoke(server);
            } catch (NoSuchMethodException noStop) {
                // it ends with the process
            }
        }
        System.setProperties(propertiesBefore);
        return out;
    }

    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /** Every class server.*Server on the class path is started, as its shape allows; the settings they change are put back at the end. */
    private void startServers() throws Exception {
        // Cloned before any server starts, so properties a server sets while starting are undone
        // at the end of play.
        propertiesBefore = (Properties) System.getProperties().clone();
        // Lowered to FINE so records below the default INFO level reach the handler.
        SERVER_LOG.setLevel(Level.FINE);
        SERVER_LOG.addHandler(serverRequests);
        // The server package must be a folder on the class path; when no such folder exists, no
        // server starts.
        URL folder = getClass().getClassLoader().getResource("server");
        List<String> names = new ArrayList<>();
        for (String file : folder == null ? new String[0] : new File(folder.toURI()).list()) {
            // Nested classes (names with $) are skipped, so ConfigServer.class gives ConfigServer
            // while ConfigServer$1.class is ignored.
            if (file.endsWith("Server.class") && !file.contains("$")) {
                names.add(file.substring(0, file.length() - ".class".length()));
            }
        }
        // StartServer adds its hosts to the host setting others may set afresh, so it goes last.
        names.sort((a, b) -> a.equals("StartServer") ? 1 : b.equals("StartServer") ? -1 : a.compareTo(b));
        for (String name : names) {
            Class<?> type = Class.forName("server." + name);
            Object server;
            try {
                // A static start() is tried first. invoke(null) on an instance method throws
                // NullPointerException, so in that case an instance is built with the no-argument
                // constructor and started with start(0) if a start(int) exists, otherwise with
                // start().
                server = type.getMethod("start").invoke(null);
            } catch (NoSuchMethodException | NullPointerException notStatic) {
                server = type.getConstructor().newInstance();
                try {
                    type.getMethod("start", int.class).invoke(server, 0);
                } catch (NoSuchMethodException noPort) {
                    type.getMethod("start").invoke(server);
                }
            }
            // A static start returning another type, or nothing, leaves null here.
            servers.add(type.isInstance(server) ? server : null);
            print("started " + name);
        }
    }

    /** The device and process as Android gives them at an app's start, then the launcher's tap. */
    private void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // Each provider declared in the manifest is created and attached under its authority; a
        // null providers array means none.
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
        }
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network reports validated internet over Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music volume is set to half the maximum by integer division, for example 7 when the
        // maximum is 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1f0c2a9b7e4f36");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB of total memory.
        memory.totalMem = 4L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        installOtherApps();
        // Registered before the activity is built, so Dart messages sent while it is being created
        // are printed too.
        DartExecutor.addListenerToEveryEngine((channel, method, payload, reply) ->
                print("dart " + channel + (method == null ? "" : " " + method) + ": " + payload));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent is what a home-screen tap sends, and setup() runs the activity
        // through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The launched activity is the bottom of the task; switchActivities never pops it because
        // it requires more than one entry.
        task.push(activity);
        settle();
    }

    /** Apps the device holds beside this one, such as the Ignite install service, when a test host for them is on the class path. */
    private void installOtherApps() {
        try {
            // The host is looked up by name, and its static register gets the app and the
            // ignite.catalogue property, empty by default; any reflection failure means nothing is
            // installed.
            Class.forName("com.welsavel.ignite.host.IgniteHost").getMethod("register", Application.class, String.class)
                    .invoke(null, app, System.getProperty("ignite.catalogue", ""));
        } catch (ReflectiveOperationException absent) {
            // no Ignite service on this device
        }
    }

    private void step(String line) throws Exception {
        // The split keeps at most three parts, so JSON containing spaces stays whole in parts[2].
        // rest runs from the second word on: for push {"a": 1} it is the whole JSON, while
        // parts[1] is only {"a":.
        String[] parts = line.split("\\s+", 3);
        String rest = parts.length > 1 ? line.substring(line.indexOf(parts[1])) : "";
        switch (parts[0]) {
            case "pause":
                // pause and resume act on the activity in front: pause runs onPause then onStop,
                // and resume runs onRestart then onResume.
                task.peek().pause().stop();
                return;
            case "resume":
                task.peek().restart().resume();
                return;
            case "clock":
                // Seconds may be fractional, so "clock 0.5" moves 500 ms.
                moveClock(Duration.ofMillis((long) (Double.parseDouble(parts[1]) * 1000)));
                return;
            case "wait":
                waitReal(Duration.ofMillis((long) (Double.parseDouble(parts[1]) * 1000)));
                return;
            case "broadcast":
                broadcast(parts[1], parts.length > 2 ? parts[2] : null);
                return;
            case "push":
                push(rest.isEmpty() ? null : rest);
                return;
            case "file":
                // Without text the file is written empty.
                writeDartFile(parts[1], parts.length > 2 ? parts[2] : "");
                return;
            case "tap":
                tap(Integer.parseInt(parts[1]));
                return;
            case "press":
                press(rest);
                return;
            default:
                // Any other first word is a channel name, as in CHANNEL METHOD JSON, where method
                // and JSON are optional.
                callFromDart(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : null);
        }
    }

    private void callFromDart(String channel, String method, String json) throws Exception {
        // JSON is converted to the types the standard codec gives Java, so handlers see Integer,
        // Map and List as they would from Dart.
        Object arguments = json == null ? null : toDart(new JSONTokener(json).nextValue());
        // A one-element array, so the anonymous Result can record that an answer came.
        final boolean[] replied = {false};
        MethodChannel.Result reply = new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replied[0] = true;
                print("reply " + channel + " " + method + ": " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replied[0] = true;
                print("reply " + channel + " " + method + ": error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                replied[0] = true;
                print("reply " + channel + " " + method + ": not implemented");
            }
        };
        boolean handled;
        try {
            handled = activity.get().getFlutterEngine().getDartExecutor().callFromDart(channel, method, arguments, reply);
        } catch (RuntimeException e) {
            // Flutter's channel answers Dart with an error when the handler throws.
            handled = true;
            reply.error("error", e.toString(), null);
        }
        // Settling before the checks lets replies posted to the main looper still count; a handler
        // that answers even later is reported as no reply yet.
        settle();
        if (!handled) {
            print("no handler on " + channel);
        } else if (!replied[0]) {
            print("no reply yet to " + channel + " " + method);
        }
    }

    /** A class name is a manifest receiver, which gets the intent as the system would give it; else the target is an action for the receivers registered at run time. */
    private void broadcast(String target, String extrasJson) throws Exception {
        Intent intent = new Intent();
        // Extras come from a JSON object; toBundle keeps numbers and booleans as their own types.
        if (extrasJson != null) {
            intent.putExtras(toBundle(new JSONObject(extrasJson)));
        }
        Class<?> receiver;
        try {
            // A full class name such as AlarmReceiver's loads the class, and its onReceive is
            // called at once on this thread with the intent aimed at it; a name that is no class
            // is sent as an action instead.
            receiver = Class.forName(target);
        } catch (ClassNotFoundException action) {
            app.sendBroadcast(intent.setAction(target));
            return;
        }
        intent.setClass(app, receiver);
        ((BroadcastReceiver) receiver.getConstructor().newInstance()).onReceive(app, intent);
    }

    /** Delivers a push message (its data as extras) to the app's messaging service, as Play services would. */
    private void push(String dataJson) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (dataJson != null) {
            intent.putExtras(toBundle(new JSONObject(dataJson)));
        }
        // The service is found by the MESSAGING_EVENT action within this package, with the app's
        // own messaging class as the fallback when none is declared.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        String name = services.isEmpty() ? "in.mellavo.common.PSFirebaseMessagingService" : services.get(0).serviceInfo.name;
        // Each push builds a new service instance, then runs create and onStartCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    /** Dart saves TEXT in its documents folder (app_flutter in the app's data folder) under NAME. */
    private void writeDartFile(String name, String text) throws Exception {
        // The parent of getFilesDir is the app's data folder, so the file lands in app_flutter
        // beside files; missing folders are created and an existing file is overwritten.
        File file = new File(app.getFilesDir().getParentFile(), "app_flutter/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The user taps the posted notification ID: its content intent reaches the activity it opens (singleTop: onNewIntent). */
    private void tap(int id) throws Exception {
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (posted.getId() == id) {
                // The saved content intent is delivered as a new intent to the launched
                // MainActivity, whichever activity is in front; an unknown id only prints a line.
                activity.newIntent(shadowOf(posted.getNotification().contentIntent).getSavedIntent());
                return;
            }
        }
        print("no notification " + id);
    }

    /** The user presses the button TEXT of the dialog in front, or ticks its list item TEXT. */
    private void press(String text) {
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog dialog && dialog.isShowing()) {
            // Buttons are tried from POSITIVE (-1) down to NEUTRAL (-3), that is positive,
            // negative, then neutral; the first visible one with matching text wins, before any
            // list item.
            for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL; which--) {
                Button button = dialog.getButton(which);
                if (button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
            ListView list = dialog.getListView();
            // A list item matches on its String.valueOf text and is clicked at its own position.
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        print("nothing to press: " + text);
    }

    /** Runs what falls due on the main looper and fires the alarms that come due meanwhile. */
    private void moveClock(Duration duration) throws Exception {
        // The clock moves in steps of at most 100 ms, firing due alarms after each step, so "clock
        // 0.25" idles 100, 100, then 50 ms.
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        // The whole duration is added before the loop, so RTC alarms are judged against the end
        // time during every step, while elapsed alarms follow the looper's clock step by step.
        clockOffsetMs += duration.toMillis();
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - SystemClock.uptimeMillis())));
            fireDueAlarms();
        }
    }

    /** Real time passes, for work that runs on the app's own threads and clocks; the main looper keeps up. */
    private void waitReal(Duration duration) throws Exception {
        // Each round idles the looper 10 ms and sleeps only 5 ms, so looper time runs ahead of
        // real time; no alarms are fired while waiting.
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    private void fireDueAlarms() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Iterates over a copy because cancel and setRepeating change the scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            // Wall-clock alarms use System.currentTimeMillis plus clockOffsetMs, and all other
            // types use elapsedRealtime, which idling the looper advances.
            long now = rtc ? System.currentTimeMillis() + clockOffsetMs : SystemClock.elapsedRealtime();
            PendingIntent operation = alarm.operation;
            if (alarm.getTriggerAtMs() <= now && operation != null) {
                // A due alarm is cancelled first and, if it repeats, set again one interval after
                // its trigger time (trigger 1000 with interval 60000 comes back at 61000); then
                // its PendingIntent is sent.
                alarms.cancel(operation);
                if (alarm.getIntervalMs() > 0) {
                    alarms.setRepeating(alarm.getType(), alarm.getTriggerAtMs() + alarm.getIntervalMs(), alarm.getIntervalMs(), operation);
                }
                print("alarm fired: " + shadowOf(operation).getSavedIntent().getExtras());
                operation.send();
            }
        }
    }

    /** Lets the app's threads and the main looper finish what they started, then reports what the user would see. */
    private void settle() throws Exception {
        // Loops until the looper is found idle in five rounds in a row, each after a 40 ms sleep
        // for other threads; any activity change resets the count, so at least about 200 ms pass.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            quiet = switchActivities() ? 0 : quiet;
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            // Because post time and title are part of the key, a notification posted again under
            // the same id with a new time or title is printed again.
            String key = posted.getId() + "@" + posted.getPostTime() + extras.getCharSequence("android.title");
            if (seenNotifications.add(key)) {
                print("notification " + posted.getId() + " [" + posted.getNotification().getChannelId() + "] "
                        + extras.getCharSequence("android.title") + " / " + extras.getCharSequence("android.text"));
            }
        }
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A newly shown dialog is printed once: its title, each list item marked [x] when checked,
        // then the visible button texts in positive, negative, neutral order, as in dialog: Title
        // [ ] A [x] B (OK) (Cancel).
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog dialog && dialog != seenDialog && dialog.isShowing()) {
            seenDialog = dialog;
            StringBuilder choices = new StringBuilder();
            ListView list = dialog.getListView();
            for (int i = 0; list != null && i < list.getCount(); i++) {
                choices.append(list.isItemChecked(i) ? " [x] " : " [ ] ").append(list.getItemAtPosition(i));
            }
            for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL; which--) {
                if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    choices.append(" (").append(dialog.getButton(which).getText()).append(")");
                }
            }
            print("dialog: " + shadowOf(dialog).getTitle() + choices);
        }
    }

    /** Starts the activities of this app that were asked for, in front of the current one, and closes the finished one in front. */
    private boolean switchActivities() throws Exception {
        boolean changed = false;
        // Takes every recorded activity start in turn; starts outside this package are only
        // printed. For this app the front activity is paused, the new one fully set up and pushed,
        // then the old one stopped, the order Android runs these callbacks in.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
            ComponentName component = started.getComponent();
            print("activity started: " + (component == null ? started : component.getClassName()));
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> behind = task.peek().pause();
                task.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started).setup());
                behind.stop();
            }
        }
        // At most one finished activity is closed per call; settle keeps looping while this
        // returns true, so a chain of finishes is handled over several rounds.
        if (task.size() > 1 && task.peek().get().isFinishing()) {
            print("activity finished: " + task.peek().get().getClass().getName());
            task.pop().pause().stop().destroy();
            task.peek().restart().resume();
            changed = true;
        }
        return changed;
    }

    /** JSON as Flutter's standard codec gives it to Java: maps, lists, Integer/Long, Double, String, Boolean, null. */
    static Object toDart(Object json) throws Exception {
        if (json instanceof JSONObject) {
            // Object members and array elements are converted recursively, and JSONObject.NULL
            // becomes null.
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toDart(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toDart(((JSONArray) json).get(i)));
            }
            return list;
        } else if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof Number && !(json instanceof Double)) {
            long value = ((Number) json).longValue();
            // Whole numbers become Integer when they fit and Long otherwise, so 5 gives Integer
            // and 3000000000 gives Long; the casts to Object stop the conditional from widening
            // the int to long.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return json;
    }

    private static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = toDart(json.get(key));
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // Strings, nested objects, arrays and JSON null go in as strings: null stays null,
                // and objects or arrays keep their JSON text, so {"info":"{\"type\":3}"} stores
                // the inner text unchanged.
                bundle.putString(key, value == null ? null : json.get(key).toString());
            }
        }
        return bundle;
    }
}
