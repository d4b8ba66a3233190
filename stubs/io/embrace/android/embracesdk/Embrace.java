// Stand-in for the Embrace SDK entry point: start records that the SDK was started with the
// application; the telemetry code of this project runs from there.
package io.embrace.android.embracesdk;

import android.content.Context;

public class Embrace {
    private static final Embrace instance = new Embrace();
    private Context context;

    public static Embrace getInstance() {
        return instance;
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isStarted() {
        return context != null;
    }
}
