// Stand-in for the IAB Open Measurement SDK (audio build): plain, it keeps what it is told and checks the session order.
package com.iab.omid.library.audiomob.adsession.media;

import com.iab.omid.library.audiomob.adsession.AdSession;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) throw new IllegalArgumentException("AdSession is null");
        // Only null and started sessions are refused here; the OM SDK also refuses finished
        // sessions, non-NATIVE media events owners and a second MediaEvents for one session.
        if (adSession.isStarted()) throw new IllegalStateException("AdSession is started");
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Media duration");
        if (mediaPlayerVolume < 0 || mediaPlayerVolume > 1) throw new IllegalArgumentException("Invalid Media volume");
        record("media_start");
    }

    public void firstQuartile() { record("first_quartile"); }

    public void midpoint() { record("midpoint"); }

    public void thirdQuartile() { record("third_quartile"); }

    public void complete() { record("complete"); }

    public void pause() { record("pause"); }

    public void resume() { record("resume"); }

    public void skipped() { record("skipped"); }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) throw new IllegalArgumentException("InteractionType is null");
        record("click");
    }

    private void record(String event) {
        adSession.record(event);
    }
}
