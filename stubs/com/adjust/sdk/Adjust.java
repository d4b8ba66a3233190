// Stand-in for the Adjust attribution SDK (no attribution server here). initSdk starts a session
// on this device: it keeps an adid made once per install, reports the session to the listener,
// and reports an organic attribution. Events and deep links are kept in memory and logged.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static AdjustConfig config;
    private static String adid;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences prefs = adjustConfig.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        Log.i("Adjust", "session started, app token " + adjustConfig.appToken + ", adid " + adid);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.sessionListener != null) {
                AdjustSessionSuccess success = new AdjustSessionSuccess();
                success.message = "Session tracked";
                success.adid = adid;
                success.timestamp = String.valueOf(System.currentTimeMillis());
                config.sessionListener.onSessionTrackingSucceeded(success);
            }
            if (config.attributionListener != null) {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.trackerName = "Organic";
                attribution.network = "Organic";
                attribution.adid = adid;
                config.attributionListener.onAttributionChanged(attribution);
            }
        });
    }

    /** The adid reaches the listener once a session has started; before that it is null. */
    public static void getAdid(OnAdidReadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(adid));
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i("Adjust", "event " + event.eventToken + " " + event.partnerParameters + " revenue " + event.revenue);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Log.i("Adjust", "deep link " + deeplink.url);
    }

    public static void verifyPlayStorePurchase(AdjustPlayStorePurchase purchase, OnPurchaseVerificationFinishedListener listener) {
        // No store server to ask: the purchase cannot be verified here.
        new Handler(Looper.getMainLooper()).post(() -> listener.onVerificationFinished(
                new AdjustPurchaseVerificationResult("not_verified", 101, "no verification server")));
    }
}
