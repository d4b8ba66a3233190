/*
 * Holds one MaxInterstitials and one MaxMultipleInterstitials, both built at construction from the
 * same MaxController, and forwards every call to one of them. The choice is read from the
 * itCachingV3 feature flag anew on each call rather than fixed at construction, so if the flag
 * changes, two consecutive calls can reach different delegates. On top of forwarding, it derives
 * placement lists and a loaded count from whichever name-to-unit map is current, leaving out
 * RV_BACKFILL, and answers 0.0 and an empty string for the CPM queries on the single path.
 */
package ads.interstitial

import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import ads.AdTrackingState
import ads.AdUnitController
import app.interstitial.MaxInterstitials
import mediation.max.interstitial.MaxMultipleInterstitials

/**
 * Sends each interstitial call to the multiple interstitials when interstitial caching v3 is on,
 * else to the single interstitial units, as MaxBannerController does for banners.
 */
class InterstitialRouter(private val maxController: MaxController) : AdUnitController {
    /**
     * Both delegates exist for the router's whole life, whichever one the flag currently picks.
     */
    private val interstitials = MaxInterstitials(maxController)
    private val multipleInterstitials = MaxMultipleInterstitials(maxController)

    /**
     * This is a getter, so the flag is looked up through the controller's feature controller on
     * every call.
     */
    private val multiple: Boolean
        get() = maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled

    /**
     * This is the map of whichever delegate the flag picks now; the placement lists and the loaded
     * count below all read it.
     */
    val nameToAdUnitMap: HashMap<String, MaxAdUnit>
        get() = if (multiple) multipleInterstitials.getNameToAdUnitMap() else interstitials.getNameToAdUnitMap()

    val isPlacementPlaying: Boolean
        get() = if (multiple) multipleInterstitials.isPlacementPlaying() else interstitials.isPlacementPlaying()

    /**
     * Only the delegate picked at this moment is initialized; the other one is not touched here.
     */
    override fun initialize() = if (multiple) multipleInterstitials.initialize() else interstitials.initialize()

    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) =
        if (multiple) multipleInterstitials.updateAdUnit(placementName, adUnitIds) else interstitials.updateAdUnit(placementName, adUnitIds)

    /**
     * The Boolean comes unchanged from the chosen delegate; the router adds no check of its own.
     */
    override fun load(placementName: String): Boolean =
        if (multiple) multipleInterstitials.load(placementName) else interstitials.load(placementName)

    override fun reload(placementName: String) =
        if (multiple) multipleInterstitials.reload(placementName) else interstitials.reload(placementName)

    override fun show(placementName: String): Boolean =
        if (multiple) multipleInterstitials.show(placementName) else interstitials.show(placementName)

    override fun hide(): Boolean = if (multiple) multipleInterstitials.hide() else interstitials.hide()

    override fun isAvailable(placementName: String): Boolean =
        if (multiple) multipleInterstitials.isAvailable(placementName) else interstitials.isAvailable(placementName)

    /**
     * The interpreted ad type is set only on the delegate chosen now, and resetInterpretedAdType
     * resets only the one chosen when it is called.
     */
    fun setInterpretedAdType(placementName: String, adType: Int) =
        if (multiple) multipleInterstitials.setInterpretedAdType(placementName, adType) else interstitials.setInterpretedAdType(placementName, adType)

    fun resetInterpretedAdType() = if (multiple) multipleInterstitials.resetInterpretedAdType() else interstitials.resetInterpretedAdType()

    /**
     * Each display, display-failed, hidden and clicked event is split into a Logic and a
     * Properties call, forwarded separately, so their order is whatever order the caller uses.
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdDisplayedLogic(ad) else interstitials.onAdDisplayedLogic(ad)

    fun onAdDisplayedProperties(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdDisplayedProperties(ad) else interstitials.onAdDisplayedProperties(ad)

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) =
        if (multiple) multipleInterstitials.onAdDisplayFailedLogic(ad, error) else interstitials.onAdDisplayFailedLogic(ad, error)

    fun onAdDisplayFailedProperties(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdDisplayFailedProperties(ad) else interstitials.onAdDisplayFailedProperties(ad)

    fun onAdHiddenLogic(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdHiddenLogic(ad) else interstitials.onAdHiddenLogic(ad)

    fun onAdHiddenProperties(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdHiddenProperties(ad) else interstitials.onAdHiddenProperties(ad)

    fun onAdClickedLogic(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdClickedLogic(ad) else interstitials.onAdClickedLogic(ad)

    fun onAdClickedProperties(ad: MaxAdInfo) =
        if (multiple) multipleInterstitials.onAdClickedProperties(ad) else interstitials.onAdClickedProperties(ad)

    fun onAdLoaded(ad: MaxAdInfo) = if (multiple) multipleInterstitials.onAdLoaded(ad) else interstitials.onAdLoaded(ad)

    /**
     * waterfallName reaches only the single path; the multiple path receives just the ad unit id
     * and the error.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) =
        if (multiple) multipleInterstitials.onAdLoadFailed(adUnitId, error) else interstitials.onAdLoadFailed(adUnitId, error, waterfallName)

    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? =
        if (multiple) multipleInterstitials.getAdUnitForAdUnitId(adUnitId) else interstitials.getAdUnitForAdUnitId(adUnitId)

    fun getNameForAdUnitId(adUnitId: String): String? =
        if (multiple) multipleInterstitials.getNameForAdUnitId(adUnitId) else interstitials.getNameForAdUnitId(adUnitId)

    fun updateNameToAdUnitMap(name: String, adUnit: MaxAdUnit?) =
        if (multiple) multipleInterstitials.updateNameToAdUnitMap(name, adUnit) else interstitials.updateNameToAdUnitMap(name, adUnit)

    /**
     * The interstitial placements of the session, without the rewarded backfill.
     */
    fun getInterstitialPlacementNames(): List<String> = nameToAdUnitMap.keys.filter { it != "RV_BACKFILL" }

    /**
     * App open and rewarded video reuse the interstitial placement names, widened to
     * List<String?>; e.g. a map with keys A and RV_BACKFILL gives [A] for all three.
     */
    fun getAppOpenPlacementNames(): List<String?> = getInterstitialPlacementNames()

    fun getRewardedVideoPlacementNames(): List<String?> = getInterstitialPlacementNames()

    /**
     * Counts units that are loaded and not named RV_BACKFILL: units A loaded, B not loaded and
     * RV_BACKFILL loaded give 1. It filters on the unit's name, while the placement lists filter
     * on the map key.
     */
    fun getLoadedAdUnitCount(): Int = nameToAdUnitMap.values.count { it.loaded && it.name != "RV_BACKFILL" }

    /**
     * Only the multiple interstitials price their loaded units.
     */
    fun getMaxLoadedCpmCount(): Double = if (multiple) multipleInterstitials.getMaxLoadedCpmCount() else 0.0

    /**
     * On the single path this answers an empty string without calling either delegate.
     */
    fun getCPMDataForAllAdUnits(): String = if (multiple) multipleInterstitials.getCPMDataForAllAdUnits() else ""
}
