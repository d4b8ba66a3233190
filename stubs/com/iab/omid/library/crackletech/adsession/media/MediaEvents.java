/* Stand-in for the IAB Open Measurement SDK (Crackle build; not served): a session records the events sent through it. */
package com.iab.omid.library.crackletech.adsession.media;

import com.iab.omid.library.crackletech.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    /**
     * Unlike the OM SDK, this stub makes no check of the session, so a null, started or finished
     * session is accepted.
     */
    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    /**
     * The volume is ignored and neither argument is range-checked here, while the OM SDK throws on
     * them.
     */
    public void start(float duration, float volume) {
        session.events.add("mediaStart " + duration);
    }

    public void firstQuartile() {
        session.events.add("firstQuartile");
    }

    public void midpoint() {
        session.events.add("midpoint");
    }

    public void thirdQuartile() {
        session.events.add("thirdQuartile");
    }

    public void complete() {
        session.events.add("complete");
    }

    public void pause() {
        session.events.add("pause");
    }

    public void resume() {
        session.events.add("resume");
    }

    public void skipped() {
        session.events.add("skipped");
    }

    public void volumeChange(float volume) {
        session.events.add("volume " + volume);
    }

    public void adUserInteraction() {
        session.events.add("click");
    }
}
