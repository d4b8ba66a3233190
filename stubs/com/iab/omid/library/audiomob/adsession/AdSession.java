// Stand-in for the IAB Open Measurement SDK (audio build): plain, it keeps what it is told and checks the session order.
package com.iab.omid.library.audiomob.adsession;

import android.view.View;
import com.iab.omid.library.audiomob.Omid;
import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** Events as they reach the session, in order: "start", "loaded", "impression", "complete"... */
    public final List<String> events = new ArrayList<>();
    public final List<View> friendlyObstructions = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("configuration or context is null");
        return new AdSession(configuration, context);
    }

    public void start() {
        if (started) return;
        started = true;
        events.add("start");
    }

    public void finish() {
        if (finished) return;
        finished = true;
        events.add("finish");
    }

    public void registerAdView(View adView) {
        if (finished) return;
        this.adView = adView;
    }

    public View getAdView() {
        return adView;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished && !friendlyObstructions.contains(view)) friendlyObstructions.add(view);
    }

    /** Used by the event classes: the session must be started and not finished. */
    public void record(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
