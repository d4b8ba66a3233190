package session

import admon.mediation.AdmonMediation
import ads.AdTrackingState
import app.util2.Logger2
import kotlinx.serialization.json.JsonObject

/**
 * The session's ad opportunity tracking.
 */
class SessionHandler {
    val itAvailableTracking = ItAvailableTracking()

    fun initialize() {
        Logger2.d("Feature:", "SessionHandler: initialize")
    }

    fun getSessionData(data: JsonObject): JsonObject = data

    /**
     * Tracks at each interstitial opportunity whether the unit was ready, and whether the game was
     * in its cool-down.
     */
    class ItAvailableTracking {
        fun sendTracking(adUnit: AdTrackingState, inCoolDown: Boolean) {
            AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "it_available",
                adUnit.loaded.toString(), inCoolDown.toString(), adUnit.getAdTimeSinceLoad().toString())
        }
    }
}
