/*
 * Reports mediation health: each method logs under "Health: Mediation:" and then forwards its data
 * to the shared mediation. All methods use trackHealth except checkInitialization, which calls
 * trackAd with "health" as its first argument.
 */
package admon.health

import admon.mediation.AdmonMediation
import util.Logger2

object AdmonMediationHealth {

    fun checkAdUnitsComputed(placementName: String, adUnitId: String) {
        Logger2.d("Health: Mediation:", "AdUnitsComputed: $placementName adUnit - $adUnitId")
        AdmonMediation.getInstance().mediation.trackHealth("mediation_adunits", placementName, adUnitId, "", "")
    }

    /**
     * Each id is followed by "@", so ["a", "b"] becomes "a@b@" with a trailing separator, and an
     * empty list sends an empty string.
     */
    fun checkAdUnitsComputed(placementName: String, adUnitIds: List<String>) {
        Logger2.d("Health: Mediation:", "AdUnitsComputed: $placementName adUnit - $adUnitIds")
        val sb = StringBuilder()
        for (adUnit in adUnitIds)
            sb.append(adUnit).append("@")
        AdmonMediation.getInstance().mediation.trackHealth("mediation_adunits", placementName, sb.toString(), "", "")
    }

    fun checkInitialization(adType: String) {
        Logger2.d("Health: Mediation:", "Initialization: $adType")
        AdmonMediation.getInstance().mediation.trackAd("health", "mediation_init", adType, "", "", "")
    }

    fun checkIntegration(adType: String, integrationStatus: Boolean) {
        Logger2.d("Health: Mediation:", "Integration: $adType integrationStatus - $integrationStatus")
        AdmonMediation.getInstance().mediation.trackHealth("mediation_integration", adType, "" + integrationStatus, "", "")
    }
}
