/*
 * Starts the real MainActivity under Robolectric, with ConfigServer and the process's CruxServer,
 * and drives the ads manager as Dart does, over in.mellavo.flutter.method with an "a" action.
 * Every message the app sends to Dart is kept as a string, and events picks those of the
 * adsManager route with a given action. The test waits for the mediation and both full-screen
 * formats, shows a banner, an interstitial and a rewarded video, checks pause and resume on the
 * stored application data, writes into the history store and checks its counts, and finally builds
 * a second MaxInterstitials set.
 */
package app.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import R.CruxTestApp;
import admon.mediation.AdmonMediation;
import analytics3.HistoricClient;
import app.interstitial.MaxInterstitials;
import app.util2.AdmonAdUtils;
import in.mellavo.wordtrip.association.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import kotlinx.coroutines.BuildersKt;
import server.ConfigServer;
import server.CruxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsManagerTest {
    private final List<String> toDart = Collections.synchronizedList(new ArrayList<>());
    private FlutterEngine engine;

    @BeforeClass
    public static void servers() throws Exception {
        ConfigServer.start();
        // Crux's tests read the one CruxServer the process has.
        if (CruxTestApp.server == null) CruxTestApp.server = CruxServer.start();
    }

    /**
     * The reply is read right after callFromDart, so only a reply given during the call is seen;
     * otherwise this returns null.
     */
    private Object dart(String method, Map<String, Object> args) {
        Object[] reply = new Object[1];
        engine.getDartExecutor().callFromDart("in.mellavo.flutter.method", method, args, new MethodChannel.Result() {
            @Override public void success(Object result) { reply[0] = result; }
            @Override public void error(String code, String message, Object details) { reply[0] = "error " + code; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    /**
     * Pairs are key then value; an odd count throws ArrayIndexOutOfBoundsException and a key that
     * is not a String throws ClassCastException.
     */
    private Object ads(String action, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        args.put("a", action);
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        return dart("adsManager", args);
    }

    private List<String> events(String action) {
        List<String> found = new ArrayList<>();
        synchronized (toDart) {
            for (String message : toDart) {
                if (message.contains("\"route\":\"adsManager\"") && message.contains("\"action\":\"" + action + "\"")) found.add(message);
            }
        }
        return found;
    }

    /**
     * At most 400 rounds of 25 ms, about ten seconds, and it returns quietly on timeout, so each
     * wait is followed by an assertion that fails instead.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void theAppStartsItsAdsWhichAnswerDartReportToItAndKeepTheirHistory() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        engine = controller.get().getFlutterEngine();
        engine.getDartExecutor().addDartListener((channel, method, payload, reply) -> toDart.add(String.valueOf(payload)));
        dart("dartChannelInitialized", null);
        AdmonMediation admon = AdmonMediation.getInstance();
        // The condition asks the ads manager again each round, so it holds only once the mediation
        // is initialized and both formats answer true.
        await(() -> admon.isInitialized() && Boolean.TRUE.equals(ads("isInterstitialAvailable"))
                && Boolean.TRUE.equals(ads("isRewardedVideoAvailable")));

        assertEquals(true, ads("showBanner"));
        assertEquals(true, ads("showInterstitial"));
        await(() -> !events("onInterstitialAdHidden").isEmpty());
        assertTrue(events("onInterstitialAdHidden").get(0).contains("\"placement\":\"INTERSTITIAL\""));

        // The stand-in's rewarded video plays its length, long enough for the reward.
        assertEquals(true, ads("showRewardedVideo"));
        await(() -> !events("onRewardedVideoAdHidden").isEmpty());
        assertTrue(events("onRewardedVideoAdHidden").get(0).contains("\"value1\":true"));
        assertTrue(!events("onAdRevenuePaid").isEmpty());
        // An unknown action answers false, not notImplemented.
        assertEquals(false, ads("noSuchAction"));

        // Pause reaches the mediation, which keeps the session's data; resume clears the pause.
        controller.pause();
        // Pausing writes the mediation's application data into the admon directory.
        assertTrue(new java.io.File(app.util2.FileManager.INSTANCE.getAdmonDirectory(), "42-applicationData.json").exists());
        assertTrue(admon.getApplicationData().getAppPause());
        controller.resume();
        assertEquals(false, admon.getApplicationData().getAppPause());

        // The history store keeps the banner's impression and a new day's puzzle clear.
        HistoricClient history = admon.getFeatureController().getHistoricalClient();
        long today = AdmonAdUtils.INSTANCE.midnightTimestampValue();
        // Seeds a wallet record dated one day, 86,400,000 ms, before today's midnight, so the
        // puzzle clear below falls on a new day.
        BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> history.getHistoricDataStore().upsertUserWalletBalance(100, today - 86_400_000L, continuation));
        assertEquals(true, ads("onAction", "data", "{\"action\":\"onPuzzleClear\",\"puzzleTime\":30,\"puzzleType\":\"daily\"}"));
        await(() -> history.getRecordCountForAdType(2) > 0 && history.getImpsCountLastNDays(2, today, today) > 0
                && history.getDauDaysLastNDays(today, today) == 1);
        assertTrue(history.getRecordCountForAdType(2) > 0);
        // A fourteen-day window ending today, wider than the window the wait used, so it holds at
        // least the impressions awaited.
        assertTrue(history.getImpsCountLastNDays(2, today - 13 * 86_400_000L, today) > 0);
        assertEquals(1, history.getDauDaysLastNDays(today, today));

        // An interstitial placement with no ad unit id yet is skipped at initialize; the other
        // still loads and is offered.
        MaxInterstitials interstitials = new MaxInterstitials(admon.getMediation().getMediationController().getMaxController());
        // A null ad unit id makes initialize skip RV_BACKFILL; INTERSTITIAL must still load.
        interstitials.updateNameToAdUnitMap("RV_BACKFILL", null);
        interstitials.initialize();
        await(() -> interstitials.isAvailable("INTERSTITIAL"));
        assertEquals(true, interstitials.isAvailable("INTERSTITIAL"));
    }
}
