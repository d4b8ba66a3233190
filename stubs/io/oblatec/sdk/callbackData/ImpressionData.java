// Stand-in for the Oblatec audio-logo ad SDK (an ad service, not rebuilt): plain, it keeps its
// state and calls its listeners on the main thread as the real SDK would.
package io.oblatec.sdk.callbackData;

import io.oblatec.sdk.AdUnit;

public final class ImpressionData {
    private final String placementID;
    private final AdUnit.PlacementType placementType;
    private final String sessionID;
    private final double payableAmount;

    public ImpressionData(String placementID, AdUnit.PlacementType placementType, String sessionID, double payableAmount) {
        this.placementID = placementID;
        this.placementType = placementType;
        this.sessionID = sessionID;
        this.payableAmount = payableAmount;
    }

    public String getPlacementID() {
        return placementID;
    }

    public AdUnit.PlacementType getPlacementType() {
        return placementType;
    }

    public String getSessionID() {
        return sessionID;
    }

    public double getPayableAmount() {
        return payableAmount;
    }
}
