/* Stand-in for the IAB Open Measurement SDK (Crackle build; not served): a session records the events sent through it. */
package com.iab.omid.library.crackletech.adsession;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdSession {
    /** What was measured, in order, e.g. "start", "impression", "firstQuartile", "finish". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private View adView;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public void start() {
        events.add("start");
    }

    public void finish() {
        events.add("finish");
        adView = null;
    }
}
