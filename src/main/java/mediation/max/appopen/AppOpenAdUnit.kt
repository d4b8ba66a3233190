/*
 * Holds the tracking state of one app open ad unit and turns it into a kotlinx JSON summary. Every
 * value comes from the AdTrackingState base class, which this class extends only with the summary
 * builder.
 */
package mediation.max.appopen

import ads.AdTrackingState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AppOpenAdUnit(
    name: String,
    mediationAdType: Int,
    interpretedAdType: Int,
    adUnitId: String,
    trackAdType: String,
) : AdTrackingState(name, mediationAdType, interpretedAdType, adUnitId, trackAdType) {
    /**
     * get json object summary
     */
    fun getJSONObject(): JsonObject =
        buildJsonObject {
            // Keys reuse the property names, except that the loaded flag is written under
            // isLoaded.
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
        }
}
