/*
 * Application entry point that installs MultiDex, runs the superclass onCreate between the Embrace
 * init-time markers, starts the Adjust SDK with this package's deeplink, session and attribution
 * listeners, and registers activity callbacks. onCreate calls the SafeDK DexBridge hook first,
 * then initApplication, which calls superOnCreate before any SDK setup. LifecycleCallbacks keeps
 * NativeBridge's activity reference in step with resume and destroy events. logSessionSuccess
 * turns each successful Adjust session into a tracking counter.
 */
package in.mellavo.common;

import app.notif.EmbraceApplication;

import analytics2.NativeBridge;
import analytics2.TrackingManager;

import app.resources.StringResources;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustSessionSuccess;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.embrace.android.embracesdk.internal.instrumentation.bytecode.ApplicationInitTimeBytecodeEntrypoint;

import java.util.Arrays;

public class GameApplication extends EmbraceApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached and before onCreate, so
        // classes in secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lin/mellavo/common/GameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        initApplication(this);
    }

    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces NativeBridge's current activity, so it follows the foreground
            // activity.
            NativeBridge.setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroyed activities are removed from NativeBridge, so it holds no reference to them
            // past destroy.
            NativeBridge.removeActivity(activity);
        }
    }

    public static void initApplication(GameApplication application) {
        ApplicationInitTimeBytecodeEntrypoint.applicationInitStart();
        application.superOnCreate();

        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        String appId = application.getResources().getString(StringResources.facebookAppId);
        config.setFbAppId(appId);
        config.setUrlStrategy(Arrays.asList("adjust.net.in", "adjust.com"), true, false);
        // All listeners are set on the config before Adjust.initSdk, so they are in place when the
        // SDK starts; the session listener forwards to logSessionSuccess.
        config.setOnDeferredDeeplinkResponseListener(new DeeplinkListener(application));
        config.setOnSessionTrackingSucceededListener(s -> GameApplication.logSessionSuccess(s));
        config.setOnAttributionChangedListener(new AttributionListener(application));
        config.enablePreinstallTracking();
        Adjust.initSdk(config);

        // Callbacks are registered after SDK init but before the init-end marker, so they count
        // toward measured init time.
        application.registerActivityLifecycleCallbacks(new GameApplication.LifecycleCallbacks());
        ApplicationInitTimeBytecodeEntrypoint.applicationInitEnd();
    }

    public static void logSessionSuccess(AdjustSessionSuccess adjustSessionSuccess) {
        // The "" + field form turns a null message, adid or timestamp into the text "null" instead
        // of throwing.
        TrackingManager.trackCounter(
                "pii_debug_adjust",
                "session_success",
                "" + adjustSessionSuccess.message,
                "" + adjustSessionSuccess.adid,
                "" + adjustSessionSuccess.timestamp,
                "" + NativeBridge.getCurrentTimestamp(),
                "",
                "0",
                "");
    }

    // Lets the static initializer run the superclass onCreate.
    private void superOnCreate() {
        super.onCreate();
    }

}
