/*
 * Holds the tracking state of one Max mediation ad unit by extending AdTrackingState with two
 * scheduling flags and a post-impression CPM ceiling. getJSONObject turns the inherited and own
 * fields into a JSON snapshot.
 */
package ad.max

import ads.AdTrackingState
import jsonutil.JsonObjectBuilder
import kotlinx.serialization.json.JsonObject

class MaxAdUnit : AdTrackingState {
    /**
     * Set by code outside this class. Both scheduling flags start false and are written into the
     * JSON snapshot unchanged.
     */
    var loadScheduled = false
    var showScheduled = false
    var cpmCeilPostImpression = "0.0"

    constructor(name: String, mediationAdType: Int, interpretedAdType: Int, adUnitId: String, trackAdType: String) :
        super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType)

    /**
     * Each key matches its field name, except that the loaded field is written as "isLoaded".
     * cpmCeilPostImpression is not among the keys.
     */
    fun getJSONObject(): JsonObject {
        val jsonObjectBuilder = JsonObjectBuilder()
        jsonObjectBuilder.put("name", this.name)
        jsonObjectBuilder.put("mediationAdType", this.mediationAdType)
        jsonObjectBuilder.put("interpretedAdType", this.interpretedAdType)
        jsonObjectBuilder.put("adUnitId", this.adUnitId)
        jsonObjectBuilder.put("trackAdType", this.trackAdType)
        jsonObjectBuilder.put("requestTimeStamp", this.requestTimeStamp)
        jsonObjectBuilder.put("loadTimeStamp", this.loadTimeStamp)
        jsonObjectBuilder.put("viewTimeStamp", this.viewTimeStamp)
        jsonObjectBuilder.put("retryCount", this.retryCount)
        jsonObjectBuilder.put("requestCount", this.requestCount)
        jsonObjectBuilder.put("viewCount", this.viewCount)
        jsonObjectBuilder.put("loadInProgress", this.loadInProgress)
        jsonObjectBuilder.put("isLoaded", this.loaded)
        jsonObjectBuilder.put("loadScheduled", this.loadScheduled)
        jsonObjectBuilder.put("showScheduled", this.showScheduled)
        jsonObjectBuilder.put("revenue", this.revenue)
        jsonObjectBuilder.put("cpmCeil", this.cpmCeil)
        jsonObjectBuilder.put("cpmFloor", this.cpmFloor)
        return jsonObjectBuilder.build()
    }
}
