/*
 * A Flutter activity that displays the engine shared through CalraTro instead of creating its own.
 * CalraTro.sendDataToFlutterModule launches it through startActivity, which stores the message in
 * the static pendingMessage; configureFlutterEngine then sends that message over the message
 * channel. Each lifecycle callback sends a psUtil state message, and several also notify
 * FlutterGameBridge or Analytics. isResumed is true from onResume until onStop.
 */
package calratro;

import app.notif.FlutterGameBridge;

import analytics2.Analytics;
import analytics2.NativeBridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts the shared engine from CalraTro. Lifecycle changes are reported to dart and are
 * dropped while the channels are not ready.
 */
public class FlutterHostActivity extends FlutterActivity {
    /**
     * Set by each startActivity call and read, not cleared, in configureFlutterEngine.
     */
    public static String pendingMessage;
    public static boolean isResumed = false;

    /**
     * Returns false in every case.
     */
    public static boolean getIsFlutterActivityStartPending() {
        return false;
    }

    public static void prepareBanner(Activity activity) {

    }

    // SafeDK wrapper around Context.startActivity
    public static void callStartActivity(Context context, Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static void showOrHideBanner(boolean isShow) {

    }

    // Manager from outside to start the flutter activity
    public static void startActivity(Context context, String message) {
        FlutterHostActivity.pendingMessage = message;

        // The message is not put in the intent; it travels through the static pendingMessage, read
        // when the engine is configured.
        Intent intent = new Intent(context, FlutterHostActivity.class);
        FlutterHostActivity.callStartActivity(context, intent);

        Log.i("CalraTro", "About to send to flutter - ");
    }


    @Override
    @Nullable
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        Log.i("CalraTro", "About to send to flutter provideFlutterEngine - ");

        // Returns the engine from CalraTro.setActivity, so this activity uses the channels
        // created there.
        return CalraTro.flutterEngine;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Log.i("CalraTro", "About to send to flutter 1 - ");

        // An empty message, as sent by initializeCustomView, is skipped; the two-argument send
        // also drops a message if dart is not ready yet.
        if (FlutterHostActivity.pendingMessage != null && !FlutterHostActivity.pendingMessage.isEmpty()) {
            CalraTro.sendDataToFlutterModule(pendingMessage, false); // immediate send
        }
    }

    public final void hideSystemUi() {
        // Requests immersive sticky full-screen mode; onWindowFocusChanged reapplies it each time
        // the window regains focus.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag comes from CalraTro's four-argument send, which keeps it set across an activity
        // launch.
        if (CalraTro.getShouldShowBanner()) {
            FlutterHostActivity.prepareBanner(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("CalraTro", "About to send to flutter start - ");
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onStart");
    }

    @Override
    public void onRestart() {

        super.onRestart();
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onRestart");
        // When the game bridge asks for a restart the activity finishes; otherwise the stored
        // background time is cleared.
        if (FlutterGameBridge.shouldGameRestart()) {
            this.finish();
        } else {
            // Reset background time to normal here
            FlutterGameBridge.setActivityBackgroundTime(0L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("CalraTro", "About to send to flutter resume - ");

        FlutterHostActivity.isResumed = true;
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onResume");
        FlutterGameBridge.sendCallBack("psUtilObj.flutterAppResume", "");
        // The state message and the resume callback go out on every resume, but the app-open event
        // and the game's onResume only when NativeBridge reports an actual app resume.
        if (NativeBridge.isActualAppResume()) {
            Analytics.setAppOpen();
            FlutterGameBridge.onResume();
        }
        Analytics.sendReport("Flutter resumed");
    }

    @Override
    public void onStop() {

        super.onStop();
        // Cleared in onStop rather than onPause, so the flag stays true while the activity is
        // paused but still visible.
        FlutterHostActivity.isResumed = false;
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onStop");
        FlutterGameBridge.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("CalraTro", "About to send to flutter pause - ");
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onPause");
        FlutterGameBridge.sendCallBack("psUtilObj.flutterAppPause", "");
        FlutterGameBridge.onPause();
        Analytics.sendReport("Flutter paused");
    }
}
