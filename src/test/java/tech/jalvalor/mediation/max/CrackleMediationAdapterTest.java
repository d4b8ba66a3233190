/*
 * Drives the AppLovin MAX adapter under Robolectric against a local CrackleServer. The first test
 * initialises the adapter with an activity, then loads and shows banner, MREC, leader, native,
 * interstitial, app-open and rewarded ads through MAX listener types, and ends with a core SDK
 * interstitial whose bid equals its floor. The second test initialises and loads with no activity.
 * Callbacks are recorded as strings in calls, and waitFor advances the main looper until an
 * expected string appears. response builds the parameters MAX would pass, carrying the placement
 * and a floor, and clickAndClose works the latest full-screen dialog. The steps depend on order:
 * loads need a finished init, and each show needs a prior load.
 */
package tech.jalvalor.mediation.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import Ki.AdCacheRegistry;
import server.CrackleServer;
import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

/**
 * The example of MAX's part: AppLovin MAX initialises the adapter, then loads and shows each
 * format through it with its listener types. Every callback is printed and checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrackleMediationAdapterTest {
    /**
     * One server for the class, started before the first test and stopped after the last.
     */
    private static CrackleServer server;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Built and resumed at field initialisation, so each test instance gets its own activity,
     * which closeActivity tears down.
     */
    private final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CrackleServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Closes the activity, so the process is in the background again for the next test. */
    @After
    public void closeActivity() {
        activity.pause().stop().destroy();
    }

    private void call(String name) {
        System.out.println("MAX callback: " + name);
        calls.add(name);
    }

    /**
     * Up to 500 rounds of 100 ms looper time plus a 10 ms sleep, so about 50 s simulated or 5 s
     * real before the assertion fails.
     */
    private void waitFor(String name) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(name + " in " + calls, calls.contains(name));
    }

    /**
     * The floor goes into the custom bundle under "fp" as a string, with country fixed to "US";
     * with "100" the interstitial loads, while "1000" fails with 204.
     */
    private static MaxAdapterResponseParameters response(String placement, String floorCents) {
        Bundle custom = new Bundle();
        custom.putString("fp", floorCents);
        custom.putString("country", "US");
        // Only the custom parameters and the placement id are overridden here.
        return new MaxAdapterResponseParameters() {
            public Bundle getCustomParameters() { return custom; }
            public String getThirdPartyAdPlacementId() { return placement; }
        };
    }

    /** Shows the latest full-screen ad's dialog: clicks it, then closes it. */
    private void clickAndClose() {
        // Expects the ad view to be the first child of the dialog's content view; a click on it
        // counts as the ad click, a click on its second child closes it, and idling then delivers
        // the resulting callbacks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup ad = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ad.performClick();
        ad.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initialisesThenLoadsAndShowsEachFormat() throws Exception {
        Activity activity = this.activity.get();
        CrackleMediationAdapter adapter = new CrackleMediationAdapter(null);
        // Success is expected as status INITIALIZED_SUCCESS with message "crackle".
        adapter.initialize(null, activity, (status, message) -> call("initialized " + status + " " + message));
        waitFor("initialized INITIALIZED_SUCCESS crackle");
        // Init must have fetched /config from the server.
        assertTrue(server.received.stream().anyMatch(r -> r.startsWith("/config")));
        // The ad cache fills after init; this idles up to 100 times 100 ms until the first entry
        // appears, and that entry must be the interstitial unit.
        for (int i = 0; i < 100 && AdCacheRegistry.INSTANCE.getCacheAd().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals("crackle-interstitial", AdCacheRegistry.INSTANCE.getCacheAd().get(0).getAdUnitInfo().getAdUnitId());

        FrameLayout container = new FrameLayout(activity);
        MaxAdViewAdapterListener viewListener = new MaxAdViewAdapterListener() {
            // A view that already has a parent can't be added again, so it is attached only on its
            // first load; the banner refresh below reports loaded again.
            public void onAdViewAdLoaded(View adView) {
                call("adView loaded");
                if (adView.getParent() == null) container.addView(adView);
            }
            public void onAdViewAdLoadFailed(MaxAdapterError error) { call("adView failed " + error.getCode()); }
            public void onAdViewAdClicked() { call("adView clicked"); }
        };
        // Each row pairs a placement with a format name; the nested ternary maps the name to a
        // MaxAdFormat, with LEADER as the fallback.
        for (String[] unit : new String[][] {{"crackle-banner", "BANNER"}, {"crackle-mrec", "MREC"}, {"crackle-leader", "LEADER"}}) {
            // Cleared so that waitFor matches this unit's callbacks, not the previous unit's.
            calls.clear();
            MaxAdFormat format = unit[1].equals("BANNER") ? MaxAdFormat.BANNER : unit[1].equals("MREC") ? MaxAdFormat.MREC : MaxAdFormat.LEADER;
            adapter.loadAdViewAd(response(unit[0], "100"), format, activity, viewListener);
            waitFor("adView loaded");
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).performClick();
            waitFor("adView clicked");
            // For the banner alone, the test advances 30 s of looper time and expects a second
            // loaded callback.
            if (format == MaxAdFormat.BANNER) {
                calls.clear();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
                waitFor("adView loaded");
            }
            container.removeAllViews();
            // Destroys this unit's ad before the next format is loaded into an emptied container.
            adapter.onDestroy();
        }

        adapter.loadNativeAd(response("crackle-native", "100"), activity, new MaxNativeAdAdapterListener() {
            public void onNativeAdLoaded(MaxNativeAd ad, Bundle extraInfo) { call("native loaded " + ad.getTitle()); }
            public void onNativeAdLoadFailed(MaxAdapterError error) { call("native failed " + error.getCode()); }
            public void onNativeAdClicked() { call("native clicked"); }
        });
        // The native ad's title from the server must read "SSP 10 ad".
        waitFor("native loaded SSP 10 ad");

        MaxInterstitialAdapterListener interstitial = new MaxInterstitialAdapterListener() {
            public void onInterstitialAdLoaded() { call("interstitial loaded"); }
            public void onInterstitialAdLoadFailed(MaxAdapterError error) { call("interstitial failed " + error.getCode()); }
            public void onInterstitialAdDisplayed() { call("interstitial displayed"); }
            public void onInterstitialAdDisplayFailed(MaxAdapterError error) { call("interstitial display failed " + error.getCode()); }
            public void onInterstitialAdClicked() { call("interstitial clicked"); }
            public void onInterstitialAdHidden() { call("interstitial hidden"); }
        };
        // A show before any load must fail with display error -4205; only after a load does show
        // lead to displayed, clicked and hidden.
        adapter.showInterstitialAd(response("crackle-interstitial", "100"), activity, interstitial);
        waitFor("interstitial display failed -4205");
        adapter.loadInterstitialAd(response("crackle-interstitial", "100"), activity, interstitial);
        waitFor("interstitial loaded");
        adapter.showInterstitialAd(response("crackle-interstitial", "100"), activity, interstitial);
        clickAndClose();
        waitFor("interstitial hidden");
        assertTrue(calls.contains("interstitial displayed") && calls.contains("interstitial clicked"));
        // Same unit with floor "1000" instead of "100": no fill, code 204.
        adapter.loadInterstitialAd(response("crackle-interstitial", "1000"), activity, interstitial);
        waitFor("interstitial failed 204");

        adapter.loadAppOpenAd(response("crackle-app-open", "150"), activity, new MaxAppOpenAdapterListener() {
            public void onAppOpenAdLoaded() { call("appOpen loaded"); }
            public void onAppOpenAdLoadFailed(MaxAdapterError error) { call("appOpen failed " + error.getCode()); }
            public void onAppOpenAdDisplayed() { call("appOpen displayed"); }
            public void onAppOpenAdDisplayFailed(MaxAdapterError error) { call("appOpen display failed " + error.getCode()); }
            public void onAppOpenAdClicked() { call("appOpen clicked"); }
            public void onAppOpenAdHidden() { call("appOpen hidden"); }
        });
        waitFor("appOpen loaded");
        // Passes no listener to show; the displayed, clicked and hidden callbacks must still reach
        // the listener given at load, as the wait for hidden checks.
        adapter.showAppOpenAd(response("crackle-app-open", "150"), activity, null);
        clickAndClose();
        waitFor("appOpen hidden");

        MaxRewardedAdapterListener rewarded = new MaxRewardedAdapterListener() {
            public void onRewardedAdLoaded() { call("rewarded loaded"); }
            public void onRewardedAdLoadFailed(MaxAdapterError error) { call("rewarded failed " + error.getCode()); }
            public void onRewardedAdDisplayed() { call("rewarded displayed"); }
            public void onRewardedAdDisplayFailed(MaxAdapterError error) { call("rewarded display failed " + error.getCode()); }
            public void onRewardedAdClicked() { call("rewarded clicked"); }
            public void onRewardedAdHidden() { call("rewarded hidden"); }
            public void onUserRewarded(MaxReward reward) { call("rewarded " + reward.getAmount()); }
        };
        adapter.loadRewardedAd(response("crackle-rewarded", "5"), activity, rewarded);
        waitFor("rewarded loaded");
        adapter.showRewardedAd(response("crackle-rewarded", "5"), activity, rewarded);
        clickAndClose();
        waitFor("rewarded hidden");
        // The reward of amount 1 must come after the click and before hidden.
        assertEquals(List.of("rewarded displayed", "rewarded clicked", "rewarded 1", "rewarded hidden"),
                calls.subList(calls.indexOf("rewarded displayed"), calls.size()));

        // A bid sent equal to the floor is no fill, whatever the sum's binary rounding.
        CrackleInterstitialAd bidAd = new CrackleInterstitialAd(activity, "crackle-interstitial");
        bidAd.setListener(new CrackleAdListener() {
            public void onAdLoaded(double eCpm) { call("bid loaded"); }
            public void onAdFailedToLoad(AdsError adsError) { call("bid failed " + adsError.getCode()); }
            public void onAdFailedToShow(AdsError adsError) { }
            public void onAdDisplayed() { }
            public void onAdDismissed() { }
            public void onAdClicked() { }
        });
        // Floor and bid are both 2.0, so the bid does not exceed the floor.
        bidAd.sfp(2.0);
        bidAd.sendBidPrice(2.0);
        bidAd.loadAd();
        // Checked right after loadAd with no waiting, so the failure callback must already have
        // run by the time loadAd returns.
        assertEquals("bid failed 204", calls.get(calls.size() - 1));
    }

    @Test
    public void withoutAnActivityMaxHearsThatInitAndLoadFailed() {
        CrackleMediationAdapter adapter = new CrackleMediationAdapter(null);
        // With a null activity, init must report INITIALIZED_FAILURE and the load must fail with
        // -5200, both before the assertion, which does not wait.
        adapter.initialize(null, null, (status, message) -> call("initialized " + status + " " + message));
        adapter.loadInterstitialAd(response("crackle-interstitial", "100"), null, new MaxInterstitialAdapterListener() {
            public void onInterstitialAdLoaded() { call("interstitial loaded"); }
            public void onInterstitialAdLoadFailed(MaxAdapterError error) { call("interstitial failed " + error.getCode()); }
            public void onInterstitialAdDisplayed() { }
            public void onInterstitialAdDisplayFailed(MaxAdapterError error) { }
            public void onInterstitialAdClicked() { }
            public void onInterstitialAdHidden() { }
        });
        // Exactly these two entries: any success callback or repeated failure fails the test.
        assertEquals(List.of("initialized INITIALIZED_FAILURE crackle", "interstitial failed -5200"), calls);
    }
}
