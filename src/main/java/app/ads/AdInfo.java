/*
 * Holds the identifiers and optional details for one ad. The two-argument constructor passes null
 * for the ad unit, ad string and video length, so those getters can return null. The fields are
 * public and mutable, so each getter returns whatever value was last assigned.
 */
package app.ads;

public class AdInfo {
    public String placementId;
    public String queryId;
    public String adUnitId;
    public String adString;
    /**
     * This is a boxed Integer so it can stay null. Unboxing it without a null check would throw.
     */
    public Integer videoLengthMs;

    public AdInfo(String placementId, String queryId) {
        this(placementId, queryId, null, null, null);
    }

    public AdInfo(String placementId, String queryId, String adUnitId, String adString, Integer videoLengthMs) {
        this.placementId = placementId;
        this.queryId = queryId;
        this.adUnitId = adUnitId;
        this.adString = adString;
        this.videoLengthMs = videoLengthMs;
    }

    public String getAdString() {
        return adString;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getQueryId() {
        return queryId;
    }

    public Integer getVideoLengthMs() {
        return videoLengthMs;
    }
}
