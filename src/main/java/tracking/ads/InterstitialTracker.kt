/*
 * Reports an interstitial ad at puzzle clear by packing availability, shown and online flags, then
 * revenue, request age and clear time, into two "@"-joined strings.
 */
package tracking.ads

import ads.AdTrackingState
import ads.mediation.AdMediation
import app.util2.AdUtils
import app.util2.DeviceMemory

class InterstitialTracker {
    fun sendTracking(adUnit: AdTrackingState, wasShown: Boolean) {
        val puzzleType = AdMediation.instance.applicationData.puzzleType
        // Example: available, shown and offline give "available@true@false".
        val flags = listOf(
            if (AdMediation.instance.mediation.isInterstitialAvailable) "available" else "not_available",
            wasShown,
            DeviceMemory.isOnline,
        ).joinToString("@")
        val admLogInt1 = listOf(
            AdUtils.formatStringDouble(adUnit.revenue * 1000, "%.2f"),
            adUnit.adTimeSinceRequest,
            AdMediation.instance.applicationData.puzzleClearTime,
        ).joinToString("@")

        AdMediation.instance.mediation.trackAd("interstitial", "puzzle_clear", puzzleType, flags, admLogInt1, adUnit.adUnitId)
    }
}
