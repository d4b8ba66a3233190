/*
 * Connects Dart and the ad mediation. handleDartCall dispatches on the action in the argument "a":
 * it runs a mediation call and returns the mediation's yes or no, or true once a setter has been
 * passed on. init holds the activity and registers UidAdControl for activity changes. It then
 * installs three proxy listeners, which turn every listener call into a JSON message sent to
 * Flutter through CalraTro, and starts the mediation with AdmonAppConfig. Consent is kept in the
 * "admon" preferences, written here and read back by AdmonAppConfig.hasConsent.
 */
package app.notif;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Proxy;

import admon.mediation.ActivityHolder;
import admon.mediation.AdInfo;
import admon.mediation.AdmonMediation;
import app.ads.listener.AdEventListener;
import app.ads.listener.AudioAdListener;
import app.ads.listener.RewardDataListener;
import analytics2.NativeBridge;
import app.mediation.bridge.MediationManager;
import app.uid.UidAdControl;
import calratro.CalraTro;
import io.flutter.plugin.common.MethodCall;

/**
 * The ad mediation's entry for the app: the activity, its pause and resume, and the Dart
 * "adsManager" calls. Each mediation event goes to Dart as {"route": "adsManager", "action": the
 * event's name, ...its values}.
 */
public class AdsManager {
    /**
     * The preferences file and key that hold consent; storeConsent writes this pair and
     * storedConsent reads it.
     */
    private static final String PREFS = "admon";
    private static final String CONSENT = "consent";

    /**
     * True when the call was handled and the mediation said yes (an ad shown, available, ...).
     */
    public static boolean handleDartCall(MethodCall call) {
        // Without an "a" argument nothing is called, and the result is false.
        String action = call.argument("a");
        Log.i("WordConnectAssocaitons", "flutter handle Dart Call adsManager - action:" + action);
        if (action == null) {
            return false;
        }
        AdmonMediation admon = AdmonMediation.getInstance();
        MediationManager mediation = admon.getMediation();
        // Query and show actions return the mediation's own answer. Setter actions return true
        // once passed on, or false when their argument is missing.
        switch (action) {
            case "showBanner":
                return mediation.showBanner();
            case "hideBanner":
                return mediation.hideBanner();
            case "isInterstitialAvailable":
                return mediation.isInterstitialAvailable();
            case "showInterstitial":
                return mediation.showInterstitial();
            case "isRewardedVideoAvailable":
                return mediation.isRewardedVideoAvailable();
            case "showRewardedVideo":
                return mediation.showRewardedVideo();
            case "isPlacementPlaying":
                return mediation.isPlacementPlaying();
            case "onAction":
                String data = call.argument("data");
                // A missing data argument is passed on as "" rather than null.
                admon.onAction(data == null ? "" : data);
                return true;
            case "grantConsent":
                // The choice is stored before the mediation is told, so hasConsent reports it from
                // now on, including after a restart.
                storeConsent(true);
                mediation.grantConsent();
                return true;
            case "revokeConsent":
                storeConsent(false);
                mediation.revokeConsent();
                return true;
            case "getConsentStatus":
                return mediation.getConsentStatus();
            case "updateUserIdentifier":
                String userId = call.argument("userId");
                if (userId == null) return false;
                mediation.updateUserIdentifier(userId);
                return true;
            case "showMediationDebugger":
                mediation.showMediationDebugger();
                return true;
            case "setPuzzleNum":
                // A missing puzzle number returns false and leaves the mediation unchanged.
                Integer puzzle = call.argument("puzzle");
                if (puzzle == null) return false;
                admon.setPuzzleNum(puzzle);
                return true;
            case "setScreenAfterAppPause":
                String screen = call.argument("screen");
                if (screen == null) return false;
                admon.setScreenAfterAppPause(screen);
                return true;
            case "setPuzzleClearThresholdStatus":
                Boolean status = call.argument("status");
                if (status == null) return false;
                admon.setPuzzleClearThresholdStatus(status);
                return true;
            // Unknown actions return false, the same as a refusal.
            default:
                return false;
        }
    }

    /**
     * Kept in the app's preferences, so consent Dart gives before the mediation starts counts too.
     */
    private static void storeConsent(boolean consent) {
        // With no main activity there are no preferences to write, so the choice is not kept.
        if (NativeBridge.mainActivity != null) {
            NativeBridge.mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(CONSENT, consent).apply();
        }
    }

    /**
     * The consent Dart last gave the ads, read afresh on each call.
     */
    static boolean storedConsent() {
        return NativeBridge.mainActivity != null
                && NativeBridge.mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(CONSENT, false);
    }

    /**
     * Sends one mediation event to Dart: the listener method's name as the action, and its values
     * (an ad's unit, network, placement and revenue; a flag; a text).
     */
    private static Object forward(String event, Object[] args) {
        // Failures while building or sending the message are logged here and do not throw back
        // into the mediation.
        try {
            JSONObject json = new JSONObject();
            json.put("route", "adsManager");
            json.put("action", event);
            // args is null for a listener method with no parameters. Each AdInfo is flattened into
            // fixed keys, and other values go under value plus their position. For example, a call
            // with (ad, true) sends the ad's five keys and value1 = true. A second AdInfo would
            // overwrite the first one's keys.
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                if (arg instanceof AdInfo) {
                    AdInfo ad = (AdInfo) arg;
                    json.put("adUnitId", ad.getAdUnitId());
                    json.put("networkName", ad.getNetworkName());
                    json.put("placement", ad.getAdPlacement());
                    json.put("adName", ad.getAdName());
                    json.put("revenue", ad.getRevenue());
                } else {
                    json.put("value" + i, arg);
                }
            }
            CalraTro.sendDataToFlutterModule(json.toString(), false, true);
        } catch (Exception e) {
            Log.e("WordConnectAssocaitons", "adsManager: could not send " + event, e);
        }
        // This null is the proxy's return value, which a void listener method ignores.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T listener(Class<T> type) {
        // Builds one object that implements the given listener interface. Object's own methods are
        // answered by objectMethod, and every other call is forwarded with its method name as the
        // action.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? objectMethod(proxy, method.getName(), args) : forward(method.getName(), args));
    }

    /**
     * Gives the proxy identity behaviour: it equals only itself, and its hash and text come from
     * its identity hash code.
     */
    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch (name) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    public void init(Activity activity) {
        // The activity is held first, since helpers such as DeviceMemory and FileManager reach the
        // context through ActivityHolder.
        ActivityHolder.Companion.setActivity(activity);
        // From now on UidAdControl tracks the front activity, which forceCloseAd needs.
        activity.getApplication().registerActivityLifecycleCallbacks(UidAdControl.INSTANCE);
        AdmonMediation admon = AdmonMediation.getInstance();
        // The callbacks are in place before initialize runs, so events raised while the mediation
        // starts are already forwarded to Dart.
        admon.setCallbacks(listener(AdEventListener.class), listener(RewardDataListener.class), listener(AudioAdListener.class));
        admon.initialize(new AdmonAppConfig());
    }

    public void onPause() {
        AdmonMediation.getInstance().onAppPause();
    }

    public void onResume(boolean actualResume) {
        AdmonMediation.getInstance().onAppResume(actualResume);
    }
}
