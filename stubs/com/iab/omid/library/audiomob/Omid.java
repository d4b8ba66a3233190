// Stand-in for the IAB Open Measurement SDK (audio build): plain, it keeps what it is told and checks the session order.
package com.iab.omid.library.audiomob;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
