// Stand-in for the Facebook SDK: there is no Facebook app or session here, so no one is ever
// signed in; sign-in, sharing and requests end in onError, and app events are only logged.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Delivers a failure the way the SDK does: later, on the main thread. */
    public static <R> void fail(FacebookCallback<R> callback, String message) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(new FacebookException(message)));
        }
    }
}
