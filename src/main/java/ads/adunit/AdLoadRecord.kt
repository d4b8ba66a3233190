/*
 * Builds a flat JSON snapshot of the inherited ad tracking state, plus one extra flag that records
 * whether APS bids were set.
 */
package ads.adunit

import ads.AdTrackingState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AdLoadRecord(
    name: String,
    mediationAdType: Int,
    interpretedAdType: Int,
    adUnitId: String,
    trackAdType: String,
) : AdTrackingState(name, mediationAdType, interpretedAdType, adUnitId, trackAdType) {
    /**
     * This is the only state this class adds. It starts false and is written out under the key
     * apsBidsSet.
     */
    var apsBidsSet = false

    /**
     * Each call builds a new object from the current values, so a snapshot taken before a later
     * load or view will not show that update.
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
        // The key is isLoaded, not the property name loaded, so readers of the JSON must use
        // isLoaded.
        put("isLoaded", loaded)
        put("revenue", revenue)
        put("cpmCeil", cpmCeil)
        put("cpmFloor", cpmFloor)
        put("apsBidsSet", apsBidsSet)
    }
}
