// Stand-in for the Oblatec audio-logo ad SDK (an ad service, not rebuilt): plain, it keeps its
// state and calls its listeners on the main thread as the real SDK would.
package io.oblatec.sdk.callbackData;

public final class AdData {
    private final double ecpm;

    public AdData(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }
}
