/*
 * Extends AdTrackingState with per-unit bidding state: whether Amazon bids were set, the bucket of
 * the last request, dynamic bid tracking text and a reload retry counter. getJSONObject writes the
 * inherited tracking fields together with apsBidsSet and requestBucket; dynamicBidTrackingData and
 * reloadBucketRetryCount are not written into it.
 */
package ads.interstitial

import ads.AdTrackingState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The tracking state of one interstitial (or rewarded backfill) ad unit, with its Amazon bid flag
 * and the dynamic bid bucket of its last request.
 */
class MaxAdUnit(
    name: String,
    mediationAdType: Int,
    interpretedAdType: Int,
    adUnitId: String,
    trackAdType: String,
) : AdTrackingState(name, mediationAdType, interpretedAdType, adUnitId, trackAdType) {
    var apsBidsSet = false
    var requestBucket = 0
    var dynamicBidTrackingData = ""
    /**
     * Starts at 0 and changes only through incReloadBucketRetryCount and
     * resetReloadBucketRetryCount, because the setter is private.
     */
    var reloadBucketRetryCount = 0
        private set

    fun incReloadBucketRetryCount() {
        reloadBucketRetryCount++
    }

    fun resetReloadBucketRetryCount() {
        reloadBucketRetryCount = 0
    }

    /**
     * Builds a new object on each call from the current values, so it reflects the state at that
     * moment; loaded is written under the key isLoaded.
     */
    fun getJSONObject(): JsonObject = buildJsonObject {
        put("name", name)
        put("mediationAdType", mediationAdType)
        put("interpretedAdType", interpretedAdType)
        put("adUnitId", adUnitId)
        put("trackAdType", trackAdType)
        put("requestTimeStamp", requestTimeStamp)
        put("loadTimeStamp", loadTimeStamp)
        put("viewTimeStamp", viewTimeStamp)
        put("retryCount", retryCount)
        put("requestCount", requestCount)
        put("viewCount", viewCount)
        put("loadInProgress", loadInProgress)
        put("isLoaded", loaded)
        put("revenue", revenue)
        put("cpmCeil", cpmCeil)
        put("cpmFloor", cpmFloor)
        put("apsBidsSet", apsBidsSet)
        put("requestBucket", requestBucket)
    }
}
