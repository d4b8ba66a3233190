/*
 * Hosts the Flutter engine and relays lifecycle callbacks, new intents, back presses, activity
 * results and the notification-permission answer to the native bridges. Each call happens at a
 * fixed point relative to the super call. configureFlutterEngine wires the bridges, adds a plugin
 * to the engine and opens the "xpromo" method channel. onCreate and onNewIntent hand the current
 * intent and engine to FlutterGameBridge. backGroundTime is static, so every instance of this
 * activity shares it, and code can read it without an instance.
 */
package in.mellavo.wordtrip.association;

import analytics2.IgniteBridge;
import analytics2.NativeBridge;
import analytics2.NotificationPermissionHelper;

import app.lanvitec.XpromoChannelHandler;
import app.notif.CruxHolder;
import app.notif.FlutterGameBridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import R.CruxBridge;
import R.CruxSdkCalraTroPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The launcher activity and the Flutter host: it hands the engine to the bridges and forwards its
 * lifecycle to them.
 */
public class MainActivity extends FlutterActivity {
    /**
     * The timestamp (seconds) at which the app last went to the background, 0 while in front.
     */
    public static long backGroundTime = 0L;

    /**
     * Static, so other code can read the background timestamp without holding the activity.
     */
    public static long getBackGroundTime() {
        return backGroundTime;
    }

    /**
     * Nothing in this class writes the field, so outside code sets the timestamp through this
     * method.
     */
    public static void setBackGroundTime(long time) {
        backGroundTime = time;
    }

    /**
     * NativeBridge.init comes first: it sets the contexts and the Dart channels that the rest use.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        NativeBridge.init(this, flutterEngine);
        FlutterGameBridge.setActivity(this);
        CruxHolder.cruxInit(this);
        flutterEngine.getPlugins().add(new CruxSdkCalraTroPlugin());
        // The channel is bound to this engine's Dart executor, so Dart calls on "xpromo" reach
        // XpromoChannelHandler.handleDartCall only for the engine configured here.
        new MethodChannel(flutterEngine.getDartExecutor(), "xpromo")
                .setMethodCallHandler(XpromoChannelHandler::handleDartCall);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeBridge.onCreate(savedInstanceState);
        // super.onCreate runs first, so getFlutterEngine returns the engine the bridges were given
        // in configureFlutterEngine.
        FlutterGameBridge.handleIntent(getIntent(), getFlutterEngine());
        IgniteBridge.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that
        // launched the activity.
        setIntent(intent);
        NativeBridge.handleNewIntent(intent);
        FlutterGameBridge.handleIntent(intent, getFlutterEngine());
    }

    @Override
    protected void onStart() {
        super.onStart();
        NativeBridge.onStart();
        IgniteBridge.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeBridge.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeBridge.onResume();
        CruxBridge.accessor.onAppResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeBridge.onPause();
        CruxBridge.accessor.onAppPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NativeBridge.onStop();
        IgniteBridge.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, super.onDestroy comes last, after both bridges have been
        // told.
        NativeBridge.onDestroy();
        IgniteBridge.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // NativeBridge hears the back press before super handles it, and super may finish the
        // activity.
        NativeBridge.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NativeBridge.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 3225 is the code NotificationPermissionHelper asks with.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the platform gives when the request is cancelled,
        // counts as denied. Other request codes are ignored here.
        if (requestCode == 3225) {
            NotificationPermissionHelper.callBackOnRequestPermissionResult(
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
