/* Stand-in for the IAB Open Measurement SDK (Crackle build; not served): a session records the events sent through it. */
package com.iab.omid.library.crackletech.adsession;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.events.add("impression");
    }
}
