package R;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.files.FileManager;
import app.files.KeyValueStore;
import app.utils.AppContextHolder;
import crux.GameSpecific;
import crux.bridge.ContextHolder;
import di.DependencyProvider;
import in.mellavo.wordtrip.association.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import server.CruxServer;
import tracking.TrackingManager;

/**
 * Test helper: the game's start (MainActivity), against the stand-in CruxServer, with the calls
 * Dart makes on "crux_sdk_flutter_bridge" and the messages it gets back.
 */
public class CruxTestApp {
    public static CruxServer server;

    public final Application app;
    public final FlutterEngine engine;
    public final List<String[]> toDart = Collections.synchronizedList(new ArrayList<>());
    public final List<String> counters = Collections.synchronizedList(new ArrayList<>());

    /** The game's start: MainActivity runs CruxHolder.cruxInit and adds the plugin to its engine. */
    public CruxTestApp() throws Exception {
        this(false);
    }

    /**
     * With trackingFilter, Crux is started as the app does it but with tracking and its filter on
     * (the app turns both off), on an engine of its own.
     */
    public CruxTestApp(boolean trackingFilter) throws Exception {
        server = CruxServer.start();
        // Crux keeps its state in statics for the process; each test is a new process here.
        CruxBridge.accessor.setInitDone(false);
        AppContextHolder.INSTANCE.setContext(null);
        ContextHolder.Companion.setContext();
        TrackingManager.instance = null;
        try {
            ((FileManager) DependencyProvider.Companion.getInstance(kotlin.jvm.JvmClassMappingKt.getKotlinClass(KeyValueStore.class))).basePath = "";
        } catch (IllegalStateException notBoundYet) {
        }
        if (!trackingFilter) {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            app = game.getApplication();
            engine = game.getFlutterEngine();
        } else {
            app = RuntimeEnvironment.getApplication();
            engine = new FlutterEngine(app);
            engine.attachToActivity(Robolectric.buildActivity(Activity.class).create().get());
            engine.getPlugins().add(new CruxSdkCalraTroPlugin());
            Map<String, Object> runtimeConfig = new HashMap<>();
            runtimeConfig.put("shouldEnableClientLevelRuntimes", true);
            runtimeConfig.put("attemptSync", true);
            CruxConfiguration config = new CruxConfiguration(new VitalsConfig(new TrackingConfigs(true, true),
                    new ExperimentsConfigs(true), new RuntimesConfigs(true, runtimeConfig)));
            CruxBridge.accessor.init(app, "42", "0", new Game(), BridgeEnvironments.BridgeEnvironments.getPROD_ENV(), config);
        }
        // MainActivity does not forward its resume to Crux yet (start area).
        CruxBridge.accessor.onAppResume();
        engine.getDartExecutor().addDartListener((channel, method, payload, reply) -> toDart.add(new String[] {method, String.valueOf(payload)}));
    }

    /** Dart calls method; the reply, once it comes, is the list's first element. */
    public List<Object> call(String method, Object args) {
        List<Object> reply = Collections.synchronizedList(new ArrayList<>());
        engine.getDartExecutor().callFromDart("crux_sdk_flutter_bridge", method, args, new MethodChannel.Result() {
            @Override public void success(Object result) { reply.add(result); }
            @Override public void error(String code, String message, Object details) { reply.add("error " + code); }
            @Override public void notImplemented() { reply.add("notImplemented"); }
        });
        return reply;
    }

    public String lastToDart(String method) {
        synchronized (toDart) {
            for (int i = toDart.size() - 1; i >= 0; i--) if (toDart.get(i)[0].equals(method)) return toDart.get(i)[1];
        }
        return null;
    }

    /** Runs the main looper until done, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The game's hooks, for a start with tracking on. */
    class Game extends GameSpecific {
        @Override public void trackCounter(String k, String p, String c, String o, String f, String g, String s, String co, String oppId) {
            counters.add(String.join(":", k, p, c, o, f));
        }
        @Override public void analyticsLogEvent(String name, Map<String, String> map) {}
        @Override public void analyticsLogException(Object throwable) {}
        @Override public String getPsId() { return "ps1"; }
        @Override public String getBuildNumber() { return "100"; }
        @Override public String getRidForTracking() { return "ref1"; }
        @Override public String getFlutterGameShortName() { return "ta"; }
    }
}
