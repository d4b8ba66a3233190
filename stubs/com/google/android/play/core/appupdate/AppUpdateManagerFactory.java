// Stand-in for Play's in-app update: this app is not installed from a store here, so the
// manager always finds no update.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
