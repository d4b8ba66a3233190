// Stand-in for the Oblatec audio-logo ad SDK (an ad service, not rebuilt): plain, it keeps its
// state and calls its listeners on the main thread as the real SDK would.
// initialize() succeeds for any non-empty key, on the next main-loop turn; the session id, the
// do-not-sell flag, the custom attributes and the publisher user id are kept for the ad units.
package io.oblatec.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import io.oblatec.sdk.common.SdkInitializationListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class OblatecSDK {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final List<AdUnit> UNITS = new ArrayList<>();
    static final Map<String, String> CUSTOM_ATTRIBUTES = new LinkedHashMap<>();
    static String sessionId;
    static boolean doNotSell;
    static String publisherUserId;
    private static SdkInitializationListener initializationListener;
    private static boolean initialized;

    private OblatecSDK() {
    }

    public static void setOnInitializationListener(SdkInitializationListener listener) {
        initializationListener = listener;
    }

    public static void initialize(Activity activity, String appKey) {
        MAIN.post(() -> {
            SdkInitializationListener listener = initializationListener;
            if (activity == null || appKey == null || appKey.trim().isEmpty()) {
                if (listener != null) listener.onInitializationFailed(1, "Invalid app key or activity");
                return;
            }
            initialized = true;
            sessionId = UUID.randomUUID().toString();
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static boolean isDoNotSell() {
        return doNotSell;
    }

    public static void addCustomAttribute(String key, String value) {
        CUSTOM_ATTRIBUTES.put(key, value);
    }

    public static void setPublisherUserID(String id) {
        publisherUserId = id;
    }

    /** The app went to the background: playing ads pause. */
    public static void onPause() {
        for (AdUnit unit : new ArrayList<>(UNITS)) unit.pause(AdUnit.StateChangeReason.AppPaused);
    }

    public static void onResume() {
        for (AdUnit unit : new ArrayList<>(UNITS)) unit.resume(AdUnit.StateChangeReason.AppResumed);
    }
}
