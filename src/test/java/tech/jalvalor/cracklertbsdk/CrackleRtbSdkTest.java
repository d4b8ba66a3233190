/*
 * Runs the RTB SDK end to end under Robolectric against a local CrackleServer that is started once
 * for the class. The single test inits the SDK, then loads a banner, an interstitial, a rewarded
 * ad and a direct VAST ad, and opens each player screen the SDK launches. Listener callbacks are
 * recorded as strings in calls, and waitFor advances the main looper until an expected string
 * appears. waitForTracker polls the server's received request paths for tracking hits. The steps
 * depend on order: init must succeed before any load, and each show must be followed by opened so
 * the launched player actually runs.
 */
package tech.jalvalor.cracklertbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.CrackleServer;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialDirect;
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd;
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial;
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded;
import tech.jalvalor.cracklertbsdk.error.AdError;
import tech.jalvalor.cracklertbsdk.format.AdSize;
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener;
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener;
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialDirectAdListener;
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener;
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener;
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial;
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded;

/**
 * The example of the RTB SDK's public calls: init, a banner, an interstitial, a rewarded and a
 * direct ad from the stand-in bid server, shown in the VAST player screens. The player page's JS
 * events are played on the screens' bridge; every callback is printed and checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrackleRtbSdkTest {
    /**
     * Shared by every test in the class; its received list is never cleared, so tracker checks see
     * requests from earlier steps too.
     */
    private static CrackleServer server;
    /**
     * Thread-safe list, so callbacks delivered off the test thread can append while waitFor and
     * the subList assertion read it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Every controller made by open, kept so closeScreens can pause, stop and destroy each one
     * after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CrackleServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Closes the screens, so the process is in the background again for the next test. */
    @After
    public void closeScreens() {
        // Steps down the lifecycle in Android's order: pause, then stop, then destroy.
        screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so the screen is resumed before the test uses it;
        // the intent is null for the host activity.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private void call(String name) {
        // Printed so the CI log shows each callback as well as recording it.
        System.out.println("RTB callback: " + name);
        calls.add(name);
    }

    private void waitFor(String name) throws InterruptedException {
        // Up to 300 rounds, each running 50 ms of looper time and then sleeping 10 ms for
        // background threads, so about 15 s simulated or 3 s real before the assertion fails and
        // lists every call seen.
        for (int i = 0; i < 300 && !calls.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(name + " in " + calls, calls.contains(name));
    }

    private void waitForTracker(String name) throws InterruptedException {
        // Sleeps only and does not idle the looper, because the server records requests on its own
        // side; matching is by substring, so "/q1" matches any path containing it.
        for (int i = 0; i < 300 && server.received.stream().noneMatch(r -> r.contains(name)); i++) Thread.sleep(10);
        assertTrue(name + " in " + server.received, server.received.stream().anyMatch(r -> r.contains(name)));
    }

    /**
     * One listener serves all three full-screen formats; the onAdLoadSucceeded overloads tell the
     * loads apart, while display, click and close events share names and are told apart by their
     * order in calls.
     */
    private class ShowEvents implements CrackleRtbInterstitialAdListener, CrackleRtbRewardedAdListener, CrackleRtbInterstitialDirectAdListener {
        public void onAdLoadSucceeded(AdDataInterstitial adData) { call("interstitial loaded " + adData.getPrice()); }
        public void onAdLoadSucceeded(AdDataRewarded adData) { call("rewarded loaded " + adData.getPrice()); }
        public void onAdLoadSucceeded() { call("direct loaded"); }
        public void onAdLoadFailed(AdError error) { call("load failed " + error.getCode()); }
        public void onUserRewarded() { call("rewarded"); }
        public void onAdDisplayed() { call("displayed"); }
        public void onAdFailedToDisplay() { call("failed to display"); }
        public void onAdClicked() { call("clicked"); }
        public void onAdClosed() { call("closed"); }
    }

    /** Opens the screen the ad started, as Android would. */
    private <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Robolectric records started intents instead of launching them; this takes the next
        // recorded one, checks its target class, and builds it through open so it is torn down
        // after the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    @Test
    public void loadsEachFormatFromABidAndPlaysItsVast() throws Exception {
        Activity activity = open(Activity.class, null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        CrackleRtbSdk.INSTANCE.init(activity, "app-1", new CrackleRtbSdkInitListener() {
            public void onInitSuccess() { call("init"); }
            public void onInitFailed(AdError error) { call("init failed " + error.getCode() + " " + error.getMessage()); }
        });
        // Every later load depends on init having succeeded.
        waitFor("init");

        CrackleRtbBannerView banner = new CrackleRtbBannerView("rtb-banner", activity);
        banner.setListener(new CrackleRtbBannerViewListener() {
            public void onAdLoaded() { call("banner loaded"); }
            public void onAdLoadFailed(AdError error) { call("banner failed " + error.getCode()); }
            public void onAdClicked() { call("banner clicked"); }
        });
        banner.load(1.0);
        // With no size set the load is expected to fail with code -1; after setSize gives 320 by
        // 50, the same load succeeds and adds exactly one child view.
        waitFor("banner failed -1");
        banner.setSize(List.of(new AdSize(320, 50)));
        banner.load(1.0);
        waitFor("banner loaded");
        assertEquals(1, banner.getChildCount());
        banner.destroy();

        ShowEvents events = new ShowEvents();
        CrackleRtbInterstitialAd interstitial = new CrackleRtbInterstitialAd("rtb-interstitial");
        interstitial.setListener(events);
        // A load with 9.0 must fail with 204, while one with 2.0 loads and reports price 3.5.
        interstitial.load(9.0);
        waitFor("load failed 204");
        interstitial.load(2.0);
        waitFor("interstitial loaded 3.5");
        interstitial.show(activity);
        // Idling runs the posted start of the player, so its intent is recorded before opened
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShowInterstitial player = opened(activity, ShowInterstitial.class);
        // A link no installed app opens leaves the player on screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent for the unhandled scheme fails; the client
        // must still return true, which means it consumed the URL instead of letting the WebView
        // load it.
        assertTrue(shadowOf(player.getWebView()).getWebViewClient().shouldOverrideUrlLoading(player.getWebView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("nohandler://ad"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        // Checking is switched off again so the later show calls start their players normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(!player.isFinishing());
        // Driven in playback order; only the close produces the closed callback waited for below.
        player.trackStart(15.0);
        player.trackImpression();
        player.trackFirstQuartile();
        player.handleClickVideo();
        player.handleCustomClose();
        waitFor("closed");
        // After the load exactly these four callbacks must follow, in this order; any extra or
        // repeated one fails the test.
        assertEquals(List.of("interstitial loaded 3.5", "displayed", "clicked", "closed"),
                calls.subList(calls.indexOf("interstitial loaded 3.5"), calls.size()));
        // The page loaded into the WebView must embed the media URL served in the bid's VAST.
        assertTrue(shadowOf(player.getWebView()).getLastLoadDataWithBaseURL().data.contains(server.baseUrl() + "/media/ad.mp4"));
        waitForTracker("/impression");
        waitForTracker("/q1");
        waitForTracker("/click");
        // Idling lets session events posted to the main thread land; containsAll ignores order and
        // extra events.
        shadowOf(Looper.getMainLooper()).idle();
        // trackStart(15.0) must show up both as "start" and as "mediaStart 15.0".
        assertTrue(player.getAdSession().events.containsAll(List.of("start", "mediaStart 15.0", "impression", "firstQuartile", "click")));

        CrackleRtbRewardedAd rewarded = new CrackleRtbRewardedAd("rtb-rewarded");
        rewarded.setListener(events);
        rewarded.load(1.0);
        waitFor("rewarded loaded 3.5");
        rewarded.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ShowRewarded rewardedPlayer = opened(activity, ShowRewarded.class);
        rewardedPlayer.trackStart(15.0);
        // Completing the video before closing is what yields the rewarded callback and the /reward
        // tracker hit.
        rewardedPlayer.trackCompleteVideo();
        rewardedPlayer.handleCustomClose();
        waitFor("rewarded");
        waitFor("closed");
        waitForTracker("/reward");

        CrackleRtbInterstitialDirect direct = new CrackleRtbInterstitialDirect();
        direct.setListener(events);
        // Inline VAST with a single media file of an unknown MIME type: the load must succeed, but
        // display fails, the player finishes, and the Error URL is requested with [ERRORCODE]
        // replaced by 200.
        direct.load("<VAST version=\"4.0\"><Ad><InLine><Error>" + server.baseUrl() + "/track/direct/error?code=[ERRORCODE]</Error>"
                + "<Creatives><Creative><Linear><MediaFiles><MediaFile type=\"video/x-unknown\">" + server.baseUrl()
                + "/media/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        waitFor("direct loaded");
        direct.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ShowInterstitial directPlayer = opened(activity, ShowInterstitial.class);
        waitFor("failed to display");
        assertTrue(directPlayer.isFinishing());
        waitForTracker("/track/direct/error?code=200");
    }
}
