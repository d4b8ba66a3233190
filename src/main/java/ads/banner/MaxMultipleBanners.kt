/*
 * Runs a pool of banner ad units on the Max platform: it loads several of them and, when a banner
 * is wanted, shows the loaded one that reports the highest revenue. Ad unit state lives in the
 * platform's name-to-ad-unit map, and every change to a MaxAdUnit here is written back through
 * updateNameToAdUnitMap. initialize must run first: it sets initialized, loads banner_0 and starts
 * a backoff-driven initializer that adds one more unit at a time. checkAndLoad sends requests, the
 * onAdLoaded and onAdLoadFailed callbacks either show the result or retry, and
 * checkAndShowPlacement picks a unit and arms the reload and refresh timers.
 */
package ads.banner

import ad.max.MaxAdUnit
import admon.health.AdmonMediationHealth
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import ads.AdUnit
import ads.AdUnitController
import app.util2.AdmonAdUtils
import app.util2.DeviceMemory
import app.util2.Logger2
import app.util2.TaskScheduler
import java.util.LinkedHashSet
import kotlin.math.min
import kotlin.math.pow

class MaxMultipleBanners(private var maxController: MaxController) : AdUnitController {
    /**
     * Set by checkAndShowPlacement and cleared by hide. onAdLoaded and the refresh task show a
     * banner only while it is true, and checkAndLoad hides the view of the unit it loads while it
     * is false.
     */
    var bannerShown: Boolean = false

    /**
     * Name of the unit on screen. showPlacement sets it and hide clears it; an empty value means
     * no banner is displayed.
     */
    internal var currentAdUnitName: String = ""

    /**
     * Time of the last show, from AdmonAdUtils.currentTimestamp. checkAndShowPlacement adds
     * bannerRefreshInterval to it directly to get the refresh window.
     */
    private var lastShowTimestamp: Long = 0L

    /**
     * Shared by all units and overwritten on each armed refresh. A refresh task acts only once
     * this deadline has passed, so a task armed before a later show does nothing.
     */
    internal var hideDeadline: Long = 0L

    /**
     * Set only by initialize once banner_0 exists. Until then every entry point returns false,
     * including checkAndLoad and showPlacement.
     */
    internal var initialized: Boolean = false

    /**
     * Failed initializer attempts since the last success; it sets the backoff delay. It is
     * incremented before each scheduled attempt and reset to 0 when a unit is set up.
     */
    internal var initRetryCount: Int = 0

    /**
     * How many more units the initializer may add. It starts at maxBannerAdUnits - 1, because
     * banner_0 is already counted.
     */
    private var remainingAdUnits: Int = 0

    /**
     * Load requests made while the app was in the background, stored as (adUnitIdJson,
     * forceSetCeil). The set keeps equal requests once, and LinkedHashSet keeps them in arrival
     * order for handleBannerLoadResume.
     */
    private val pausedRequests: MutableSet<Pair<String?, Boolean>> = LinkedHashSet()

    /**
     * Screen name at the last tracked view. showPlacement fires "view" tracking only when the
     * screen differs from this.
     */
    private var lastScreen: String = ""

    private fun getLoadedRevenueSummary(): String {
        val revenues = StringBuilder()
        getNameToAdUnitMap().forEach { (_, value) ->
            value?.let {
                if (value.loaded) {
                    revenues.append(value.revenue).append("@")
                }
            }
        }
        // Drops the trailing "@" left after the last revenue.
        return if (revenues.isNotEmpty()) revenues.substring(0, revenues.length - 1) else ""
    }

    /**
     * Counts the units in the map whose loaded flag is set; null entries are skipped. This count
     * drives the price-floor choice and the tracking strings.
     */
    private fun countLoadedAdUnits(): Int {
        var adUnitCount = 0
        getNameToAdUnitMap().forEach { (_, value) ->
            value?.let {
                if (value.loaded) adUnitCount++
            }
        }
        return adUnitCount
    }

    /**
     * Keeps the platform's id-to-name map in step when a new unit is added to the name map.
     */
    private fun updateBannerIdMapping(adUnitId: String, bannerAdUnitName: String) {
        maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, bannerAdUnitName)
    }

    /**
     * Requests a banner for one ad unit id; a blank id selects banner_0. It returns the platform's
     * bannerLoad result, or false when a guard skips the request. The guards run in order: not
     * initialized, app in background (the request is queued), unknown unit, reload already
     * scheduled, and ad loaded or request in flight. Passing forceSetCeil as true always applies
     * the ceiling. onAdLoadFailed retries use that to skip the floor branch.
     */
    internal fun checkAndLoad(
            adUnitIdJson: String?,
            forceSetCeil: Boolean): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: checkAndLoad: adUnitId - $adUnitIdJson forceSetCeil - $forceSetCeil")
        var ceilWasSet = false

        if (!initialized) {
            return false
        }

        // Background requests wait in pausedRequests and handleBannerLoadResume replays them. An
        // identical pending request is stored only once.
        if (!AdmonMediation.instance.mediation.onAppActivity) {
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: Pausing the request since app in background $adUnitIdJson")
            pausedRequests.add(Pair(adUnitIdJson, forceSetCeil))
            return false
        }

        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Calling to load banner $adUnitIdJson")

        // A blank id falls back to the default unit by name; otherwise the unit is looked up by id
        // and cast to MaxAdUnit.
        var adUnit = if (!AdmonAdUtils.isValidString(adUnitIdJson)) getBannerAdUnitForName2(getDefaultAdUnitName()) else getAdUnitForAdUnitId(adUnitIdJson!!) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for multiple banner in load $adUnitIdJson")
            return false
        }

        // loadScheduled marks a pending delayed reload from checkAndShowPlacement. That task
        // clears the flag before calling here, so a direct call while it is pending is turned
        // away.
        if (adUnit.loadScheduled) {
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: Load is already scheduled $adUnitIdJson")
            return false
        }

        // A loaded ad that is not yet shown, or a request still in flight, blocks a new request.
        // showPlacement clears loaded once the ad is displayed.
        if (adUnit.loaded || adUnit.loadInProgress) {
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner load already in progress")
            return false
        }

        // loadInProgress is set and written back before the platform call. onAdLoaded or
        // onAdLoadFailed clears it, and a rejected bannerLoad clears it further down.
        adUnit.incRequestCount()
        adUnit.setRequestTimeStamp()
        adUnit.loadInProgress = true
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // Errors while building the request tracking are caught and logged, so the load still goes
        // ahead.
        if (maxController.maxFeatureControllerInstance.multipleBanner.shouldFireTrackingForFeature()) {
            try {
                // Format is loaded@initialised; for example, 2 loaded of 3 initialised units gives
                // "2@3".
                val mediationNetworkLoadInfo = countLoadedAdUnits().toString() + "@" + numberOfAdUnitsInitialised
                val totalLoadInfo = adUnit.retryCount.toString() + "@" + bannerReloadInterval + "@" + bannerRefreshInterval
                val eCPMs = getLoadedRevenueSummary()
                val additionalInfo = adUnit.adUnitId + "@" + adUnit.name
                AdmonMediation.instance.mediation.trackAd("multiple_banners", "request", mediationNetworkLoadInfo, totalLoadInfo, eCPMs, additionalInfo)
            } catch (e: Exception) {
                Logger2.e("Mediation: Max:", "MaxMultipleBanners: Exception while sending tracking for Multiple Banner", e)
            }
        }
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Load call for $adUnitIdJson")

        // Price ceiling
        var floorWasSet = false
        // With loadedCount at or above bannerThreshold and no forcing, only the floor is set
        // (empty ceiling); otherwise only the ceiling is set. For example, with threshold 2 and 2
        // units loaded, a normal call sets the floor, while a retry from onAdLoadFailed sets the
        // ceiling. A blank configured value skips its branch.
        if (maxController.maxFeatureControllerInstance.priceCeilingBanner.isFeatureEnabled()) {
            val cpmCeil = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmCeilToSet
            val cpmFloor = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmFloorToSet
            val loadedCount = countLoadedAdUnits()
            val bannerThreshold = maxController.maxFeatureControllerInstance.multipleBanner.bannerThreshold
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: Call to set price data: $loadedCount $bannerThreshold $forceSetCeil $cpmFloor $cpmCeil")
            if (loadedCount >= bannerThreshold && !forceSetCeil) {
                if (AdmonAdUtils.isValidString(cpmFloor)) {
                    setDynamicBids(adUnit, "", cpmFloor)
                    floorWasSet = true
                }
            } else {
                if (AdmonAdUtils.isValidString(cpmCeil)) {
                    setDynamicBids(adUnit, cpmCeil, "")
                    ceilWasSet = true
                }
            }
        }

        // "pcf_set" is tracked only when a ceiling or floor was actually passed to setDynamicBids
        // in this call.
        if (maxController.maxFeatureControllerInstance.multipleBanner.shouldFireTrackingForFeature() && (ceilWasSet || floorWasSet)) {
            val mediationNetworkLoadInfo = countLoadedAdUnits().toString() + "@" + numberOfAdUnitsInitialised
            val cpmSet = adUnit.cpmCeil + "@" + adUnit.cpmFloor
            val eCPMs = getLoadedRevenueSummary()
            val additionalInfo = adUnit.adUnitId + "@" + adUnit.name
            AdmonMediation.instance.mediation.trackAd("multiple_banners", "pcf_set", mediationNetworkLoadInfo, cpmSet, eCPMs, additionalInfo)
        }

        // UID tokens are pushed to the networks before every banner request.
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()


        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Request banner placement")
        val response = maxController.maxPlatform.bannerLoad(adUnit, maxController.maxAmazon.isBannerEligible, true)
        // A rejected request clears loadInProgress so later calls are not blocked forever. An
        // accepted one keeps the flag until a load callback.
        if (!response) {
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }

        // While no banner is wanted, the unit just requested is kept hidden.
        if (!bannerShown) {
            maxController.maxPlatform.bannerHide(adUnit)
        }

        val cpm = adUnit.cpmCeil + "@" + adUnit.cpmFloor
        // Format is kind@ceil@floor; "retry" is used once retryCount exceeds 1.
        val loadTimes = (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + cpm
        val displayInfo = adUnit.adUnitId + "@@@" + adUnit.requestCount
        AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "request", adUnit.getAdTimeSinceView().toString(), loadTimes, displayInfo)
        return response
    }

    /**
     * Shows the best loaded banner. A null adUnitToShow means the app asked via show; a non-null
     * value comes from onAdLoaded or the refresh task and names the unit that triggered it. It
     * returns true when the app asks again while a banner is already wanted. bannerShown is set
     * before any ad is chosen, so a later onAdLoaded can still show one when nothing is loaded
     * now. On success it arms one reload timer and one refresh timer for the shown unit.
     */
    private fun checkAndShowPlacement(adUnitToShow: MaxAdUnit?): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: checkAndShowPlacement: adUnitToShow - $adUnitToShow")
        if (!initialized) {
            return false
        }

        if (!AdmonMediation.instance.mediation.onAppActivity) {
            return false
        }

        if (adUnitToShow == null && bannerShown) {
            return true
        }

        this.bannerShown = true

        Logger2.d("Mediation: Max:", "MaxMultipleBanners: show: $adUnitToShow")

        val bestAdUnitId = adUnitIdWithBestLoadedCpm
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: show: $adUnitToShow $bestAdUnitId $currentAdUnitName")

        // Takes the loaded unit with the best revenue, or banner_0 when none qualifies;
        // showPlacement then decides whether it can display.
        var adUnit = if (!AdmonAdUtils.isValidString(bestAdUnitId)) getBannerAdUnitForName2(getDefaultAdUnitName()) else getAdUnitForAdUnitId(bestAdUnitId) as MaxAdUnit?
        if (adUnit == null) {
            AdmonMediation.instance.mediation.trackAd("multiple_banners", "error_in_show", bestAdUnitId, currentAdUnitName, "", "")
            return false
        }

        val ts = AdmonAdUtils.currentTimestamp
        val didShow: Boolean
        // With nothing on screen, the chosen unit is shown at once, ignoring the refresh window.
        if (!AdmonAdUtils.isValidString(currentAdUnitName)) {
            if (!bannerShown) {
                return false
            }
            lastShowTimestamp = ts
            didShow = showPlacement(adUnit.adUnitId)
        } else {
            // Inside the refresh window, a callback may only re-show the unit already on screen;
            // any other unit's load waits, for example until the refresh task fires after the
            // deadline.
            if (adUnitToShow != null && ts < lastShowTimestamp + bannerRefreshInterval) {
                if (currentAdUnitName != adUnitToShow.name) {
                    return false
                }
                adUnit = getBannerAdUnitForName2(currentAdUnitName)
                if (adUnit == null) {
                    return false
                }
                // Clearing showScheduled lets the refresh timer below be armed again for this
                // show.
                adUnit.showScheduled = false
                updateNameToAdUnitMap(adUnit.name, adUnit)
            } else {
                val currentAdUnit = getBannerAdUnitForName2(currentAdUnitName)
                // Hide the currently shown banner ad if new one has to be shown
                if (currentAdUnit != null && countLoadedAdUnits() > 0) {
                    maxController.maxPlatform.bannerHide(currentAdUnit) // Hiding the current view for the transition due to new banner
                }
            }
            // "view_cpm" is skipped for zero revenue, as happens when banner_0 is used as a
            // fallback with no loaded ad.
            if (maxController.maxFeatureControllerInstance.multipleBanner.shouldFireTrackingForFeature() && adUnit.revenue != 0.0) {
                val mediationNetworkLoadInfo = countLoadedAdUnits().toString() + "@" + numberOfAdUnitsInitialised
                val viewCpm = adUnit.revenue.toString() + ""
                val eCPMs = getLoadedRevenueSummary()
                val additionalInfo = adUnit.adUnitId + "@" + adUnit.name
                AdmonMediation.instance.mediation.trackAd("multiple_banners", "view_cpm", mediationNetworkLoadInfo, viewCpm, eCPMs, additionalInfo)
            }
            lastShowTimestamp = ts
            didShow = showPlacement(adUnit.adUnitId)
        }

        // showPlacement returns false for a unit that is loading or not loaded (it then starts a
        // load), and no timers are armed.
        if (!didShow) {
            return false
        }

        val targetAdUnit = adUnit

        // Reload timer: after bannerReloadInterval seconds (30 gives 30000 ms) the task clears
        // loadScheduled and requests the next ad for this unit. The flag keeps tasks from stacking
        // per unit.
        if (!targetAdUnit.loadScheduled) {
            targetAdUnit.loadScheduled = true
            updateNameToAdUnitMap(targetAdUnit.name, targetAdUnit)
            val delayTs = (bannerReloadInterval * 1000).toLong()
            TaskScheduler.scheduleTask({
                targetAdUnit.loadScheduled = false
                updateNameToAdUnitMap(targetAdUnit.name, targetAdUnit)
                checkAndLoad(targetAdUnit.adUnitId, false)
            }, delayTs, { e -> Logger2.e("Mediation: Max:", "Could not schedule banner load", e) })
        }

        // Refresh timer: hideDeadline becomes lastShowTimestamp plus bannerRefreshInterval. When
        // the task fires, it re-enters with this unit only if the deadline has passed and a banner
        // is still wanted.
        if (!targetAdUnit.showScheduled) {
            targetAdUnit.showScheduled = true
            updateNameToAdUnitMap(targetAdUnit.name, targetAdUnit)
            this.hideDeadline = lastShowTimestamp + bannerRefreshInterval
            val delayTs = (bannerRefreshInterval * 1000).toLong()
            TaskScheduler.scheduleTask({
                targetAdUnit.showScheduled = false
                updateNameToAdUnitMap(targetAdUnit.name, targetAdUnit)
                if (this@MaxMultipleBanners.hideDeadline <= AdmonAdUtils.currentTimestamp && bannerShown) {
                    checkAndShowPlacement(targetAdUnit)
                }
            }, delayTs, { e -> Logger2.e("Mediation: Max:", "Could not schedule banner show", e) })
        }
        return true
    }

    /**
     * Returns null unless the name is non-blank and contains "banner" and the id is non-blank. A
     * null id, as initialize passes, always yields null.
     */
    private fun createBannerAdUnit(bannerAdUnitName: String, adUnitId: String?): MaxAdUnit? {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: createBannerAdUnit: name - $bannerAdUnitName adUnitId - $adUnitId")
        if (!AdmonAdUtils.isValidString(bannerAdUnitName) || !bannerAdUnitName.contains("BANNER".lowercase())) {
            return null
        }
        if (!AdmonAdUtils.isValidString(adUnitId)) {
            return null
        }
        return MaxAdUnit(bannerAdUnitName, 2, 2, adUnitId!!, "banner")
    }

    /**
     * Asks the platform to create the view for the unit; a null unit is ignored.
     */
    private fun createBannerAdView(adUnit: MaxAdUnit?) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: createBannerAdView: adUnit - $adUnit")
        if (adUnit == null) {
            return
        }
        maxController.maxPlatform.bannerCreateAdView(adUnit)
    }

    fun getBannerAdUnitForName2(bannerAdUnitName: String): MaxAdUnit? {
        return maxController.maxPlatform.getBannerAdUnitForName(bannerAdUnitName)
    }

    /**
     * Scans the loaded units for the strictly highest revenue. Because bestCpm starts at 0.0,
     * units reporting 0 revenue are never chosen, and "" means none qualified. Ties keep the first
     * unit in HashMap order. For example, loaded A at 0.4 and B at 0.9 give B's id.
     */
    private val adUnitIdWithBestLoadedCpm: String
        get() {
            var onlyAdUnitId = ""
            var bestCpm = 0.0
            getNameToAdUnitMap().forEach { (_, value) ->
                value?.let {
                    if (it.loaded) {
                        if (bestCpm < value.revenue) {
                            bestCpm = value.revenue
                            onlyAdUnitId = value.adUnitId
                        }
                        Logger2.d("Mediation: Max:", "MaxMultipleBanners: getAdUnitIdWithBestLoadedCpm: ${value.name} ${value.revenue}")
                    }
                }
            }

            return onlyAdUnitId
        }

    /**
     * The initializer takes its next unit from here; a null result ends initialization.
     */
    private fun getBannerAdUnitWithNullAdView2(): MaxAdUnit? {
        return maxController.maxPlatform.bannerAdUnitWithNullAdView
    }

    /**
     * Despite its variable name, this returns the smallest getAdTimeSinceLoad over all non-null
     * units, whether loaded or not. It is Long.MAX_VALUE when the map has no units.
     */
    val adTimeSinceLoad: Long
        get() {
            var maxAdTimeSinceLoad = Long.MAX_VALUE
            getNameToAdUnitMap().forEach { (_, value) ->
                value?.let {
                    if (maxAdTimeSinceLoad > value.getAdTimeSinceLoad()) {
                        maxAdTimeSinceLoad = value.getAdTimeSinceLoad()
                    }
                }
            }
            return maxAdTimeSinceLoad
        }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)
    }

    /**
     * Returns the platform's map. Units are changed in place and then written back through
     * updateNameToAdUnitMap.
     */
    fun getNameToAdUnitMap(): HashMap<String, MaxAdUnit?> {
        return maxController.maxPlatform.getBannerNameToAdUnitMap()
    }

    /**
     * Used only inside tracking strings, such as the "loaded@initialised" pairs.
     */
    val numberOfAdUnitsInitialised: Int
        get() {
            return maxController.maxPlatform.bannerNumberOfAdUnitsInitialised
        }

    /**
     * Replays queued background requests in arrival order, removing each one after its
     * checkAndLoad call whatever that call returns.
     */
    fun handleBannerLoadResume() {
        val iterator = pausedRequests.iterator()
        while (iterator.hasNext()) {
            val (adUnitIdJson, forceCeilSet) = iterator.next()
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: Resuming paused request $adUnitIdJson")
            checkAndLoad(adUnitIdJson, forceCeilSet)
            iterator.remove()
        }
    }

    /**
     * Clears bannerShown first, so pending refresh tasks and onAdLoaded stop showing banners. It
     * returns true when nothing is on screen, and false only for a missing unit.
     */
    override fun hide(): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: hide")
        if (!initialized) {
            return false
        }
        this.bannerShown = false
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Coming here to hide banner ad $currentAdUnitName")
        if (!AdmonAdUtils.isValidString(currentAdUnitName)) {
            return true
        }
        val adUnit = getBannerAdUnitForName2(currentAdUnitName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in hide $currentAdUnitName")
            return false
        }
        // The name is cleared before hiding, so the next checkAndShowPlacement treats the screen
        // as empty and shows at once.
        currentAdUnitName = ""
        maxController.maxPlatform.bannerHide(adUnit)
        val times = adUnit.getAdTimeSinceLoad().toString() + "@" + adUnit.getAdTimeSinceView() + "@" + adUnit.getAdTimeSinceGameViewRequest()
        // Revenue is scaled by 1000 and prefixed with "@".
        val revenue = "@" + adUnit.revenue * 1000
        val displayInfo = adUnit.adUnitId + "@" + adUnit.name + "@@" + adUnit.requestCount
        AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "hidden", times, revenue, displayInfo)
        return true
    }


    /**
     * Gives "banner_0", the same name updateAdUnit builds for index 0.
     */
    private fun getDefaultAdUnitName(): String {
        return "BANNER".lowercase() + "_" + 0
    }

    /**
     * Sets remainingAdUnits to maxBannerAdUnits - 1; for example, 3 allows 2 extra units. It needs
     * banner_0 in the map, and otherwise tracks "fail" and returns with initialized still false.
     * initialized is set before initialiseAdUnit, because that call's checkAndLoad returns false
     * until then. It then creates the view, loads, and starts the initializer chain.
     */
    override fun initialize() {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: initialize")
        remainingAdUnits = maxController.maxFeatureControllerInstance.multipleBanner.maxBannerAdUnits - 1
        var adUnit: MaxAdUnit? = getBannerAdUnitForName2(getDefaultAdUnitName())
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxMultipleBanners: adUnit not created till initialize")
            adUnit = createBannerAdUnit(getDefaultAdUnitName(), null)
            if (adUnit == null) {
                Logger2.w("Mediation: Max:", "MaxMultipleBanners: Banner initialization skipped")
                AdmonMediation.instance.mediation.trackAd("banner", "banner_init", "", "fail", "", "")
                return
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
            updateBannerIdMapping(adUnit.adUnitId, adUnit.name)
        }
        AdmonMediation.instance.mediation.trackAd("banner", "banner_init", "", "success", "", "")
        AdmonMediationHealth.checkInitialization("BANNER")
        initialized = true
        initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)
        val initLoadInfo = maxController.maxFeatureControllerInstance.multipleBanner.maxBannerAdUnits.toString() + "@" + numberOfAdUnitsInitialised
        val initTimeInfo = initRetryCount.toString() + "@" + 0 + "@" + DeviceMemory.availableMemory
        AdmonMediation.instance.mediation.trackAd("multiple_banners", "ad_unit_init", initLoadInfo, "success", initTimeInfo, adUnit.adUnitId + "@" + adUnit.name)
    }

    /**
     * True only when the unit of that exact name holds a loaded ad not yet shown. Unlike load, a
     * blank name gets no default.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: isAvailable: placement - $placementName")
        if (!initialized) {
            return false
        }

        val adUnit = getBannerAdUnitForName2(placementName)

        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in isAvailable")
            return false
        }

        return adUnit.loaded
    }

    /**
     * The velnoRioInit banner rate overrides the interval only when that feature is enabled, its
     * phase is at least 2 and the rate is positive. For example, phase 1 falls back to
     * multipleBanner.refreshInterval. The value is used as seconds when scheduling.
     */
    private val bannerRefreshInterval: Int
        get() {
            // First check if limited ad types feature is enabled
            val featureInit = AdmonMediation.instance.featureController.velnoRioInit
            if (featureInit.isFeatureEnabled) {
                val currentPhase = featureInit.currentPhase
                val bannerRefreshRateFromInit = featureInit.bannerRefreshRate
                // If limited types feature is enabled, check phase and return appropriate value
                if (currentPhase >= 2 && bannerRefreshRateFromInit > 0) {
                    return bannerRefreshRateFromInit
                }
            }
            // Otherwise return the existing refresh interval
            return maxController.maxFeatureControllerInstance.multipleBanner.refreshInterval
        }

    /**
     * Uses the same override value as bannerRefreshInterval, so both intervals are equal whenever
     * the override applies.
     */
    private val bannerReloadInterval: Int
        get() {
            // First check if limited ad types feature is enabled
            val featureInit = AdmonMediation.instance.featureController.velnoRioInit
            if (featureInit.isFeatureEnabled) {
                val currentPhase = featureInit.currentPhase
                val bannerRefreshRateFromInit = featureInit.bannerRefreshRate
                // If limited types feature is enabled, check phase and return appropriate value
                if (currentPhase >= 2 && bannerRefreshRateFromInit > 0) {
                    return bannerRefreshRateFromInit
                }
            }
            // Otherwise return the existing reload interval
            return maxController.maxFeatureControllerInstance.multipleBanner.reloadInterval
        }

    /**
     * A blank placement selects banner_0. The name is turned into the unit's id for checkAndLoad.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: load")
        if (!initialized) {
            return false
        }
        var adUnit = getBannerAdUnitForName2(if (!AdmonAdUtils.isValidString(placementName)) getDefaultAdUnitName() else placementName)
        if (adUnit == null) {
            return false
        }
        return checkAndLoad(adUnit.adUnitId, false)
    }

    /**
     * Finds or creates the unit by name. With view set it also creates the ad view, starts a load
     * and schedules the initializer 30 s later; without it the unit is only registered.
     */
    private fun initialiseAdUnit(bannerAdUnitName: String, bannerAdUnitId: String, view: Boolean) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: initialiseAdUnit: bannerName - $bannerAdUnitName bannerAdUnitId - $bannerAdUnitId view - $view")
        var adUnit = getBannerAdUnitForName2(bannerAdUnitName)
        if (adUnit == null) {
            adUnit = createBannerAdUnit(bannerAdUnitName, bannerAdUnitId)
            if (adUnit == null) {
                Logger2.w("Mediation: Max:", "MaxMultipleBanners: Banner could not assign ad unit Id")
                return
            }
            updateNameToAdUnitMap(bannerAdUnitName, adUnit)
            updateBannerIdMapping(bannerAdUnitId, bannerAdUnitName)
        }
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: init logic: initialiseAdUnit adUnit - ${adUnit.getJSONObject()} createView - $view")

        if (view) {
            createBannerAdView(adUnit)
            checkAndLoad(bannerAdUnitId, false)
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: init logic: scheduleBannerAdUnitInitializer")
            // Every unit set up with a view schedules a new run of the initializer, so units are
            // added one after another.
            TaskScheduler.scheduleTask({ scheduleBannerAdUnitInitializer() }, (30 * 1000).toLong(), { e -> Logger2.e("Mediation: Max:", "Could not schedule initialization", e) })
        }
    }

    /**
     * Adds one more ad unit after a backoff delay while remainingAdUnits > 0 and the platform
     * offers a unit without a view. Delays by initRetryCount are 0→0 s, 1→10 s, 2→20 s, 3→40 s,
     * 5→160 s, and later attempts stay at 160 s. It stops at once when the multipleBanner feature
     * is off.
     */
    private fun scheduleBannerAdUnitInitializer() {
        if (!maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            return
        }
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: scheduleBannerAdUnitInitializer")
        // Exponential backoff between attempts, capped at 160 seconds
        val delay: Long = if (initRetryCount == 0) 0 else {
            val delayInSec = 10 * 2.0.pow((initRetryCount - 1).toDouble())
            (min(160.0, delayInSec) * 1000).toLong()
        }
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: init logic: maxBannerAdUnitsAllowed: ${this.remainingAdUnits} delayMillis: $delay")

        val adUnit = getBannerAdUnitWithNullAdView2()
        val initLoadInfo = maxController.maxFeatureControllerInstance.multipleBanner.maxBannerAdUnits.toString() + "@" + numberOfAdUnitsInitialised
        if (remainingAdUnits > 0 && adUnit != null) {
            // Incremented before scheduling, so the task's tracking and any low-memory retry see
            // the higher count.
            initRetryCount++
            TaskScheduler.scheduleTask({
                val availableMemory = DeviceMemory.availableMemory
                val minMemoryForBannerAdUnit = maxController.maxFeatureControllerInstance.multipleBanner.minMemoryAvailable
                val initTimeInfo = initRetryCount.toString() + "@" + delay + "@" + availableMemory
                val additionalInfo = adUnit.adUnitId + "@" + adUnit.name
                Logger2.d("Mediation: Max:", "MaxMultipleBanners: init logic: availableMemory: $availableMemory $minMemoryForBannerAdUnit")

                // A minMemoryAvailable of -1 turns the memory check off. Otherwise, low memory
                // tracks "failed" and tries again with a longer delay.
                if ((minMemoryForBannerAdUnit != -1) && (availableMemory <= minMemoryForBannerAdUnit)) {
                    AdmonMediation.instance.mediation.trackAd("multiple_banners", "ad_unit_init", initLoadInfo, "failed", initTimeInfo, additionalInfo)
                    scheduleBannerAdUnitInitializer()
                } else {
                    Logger2.d("Mediation: Max:", "MaxMultipleBanners: init logic")
                    // On success, initialiseAdUnit schedules the next run in 30 s. Because the
                    // count is reset to 0 just after, that run's delay is 0.
                    initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)
                    AdmonMediation.instance.mediation.trackAd("multiple_banners", "ad_unit_init", initLoadInfo, "success", initTimeInfo, additionalInfo)
                    this.remainingAdUnits--
                    initRetryCount = 0
                }
            }, delay, { e -> Logger2.e("Mediation: Max:", "Could not schedule initialization", e) })
        } else {
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: init logic: init completed for all adUnits")
            AdmonMediation.instance.mediation.trackAd("multiple_banners", "ad_unit_init", initLoadInfo, "completed", "", "")
        }
    }

    /**
     * Stores the ceiling and floor on the unit only when the platform accepts them. The side not
     * being set is stored as "", so the pair shows the last applied values.
     */
    private fun setDynamicBids(adUnit: MaxAdUnit, cpmCeil: String, cpmFloor: String) {
        if (maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmCeil, cpmFloor, true)) {
            adUnit.cpmCeil = cpmCeil
            adUnit.cpmFloor = cpmFloor
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Forwards the click to mediationController as a "BANNER" ad; the !! throws if no controller
     * is set.
     */
    fun onAdClicked(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner clicked ${ad.adUnitId}")
        AdmonMediation.instance.mediation.mediationController!!.onAdClicked(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner collapsed ${ad.adUnitId}")
        AdmonMediation.instance.mediation.mediationController!!.onAdCollapsed(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner view failed ${ad.adUnitId}")
        AdmonMediation.instance.mediation.mediationController!!.onAdDisplayFailed(
                AdmonAdUtils.createAdmonAd(ad, "BANNER"),
                error
        )
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner expanded ${ad.adUnitId}")
        AdmonMediation.instance.mediation.mediationController!!.onAdExpanded(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    /**
     * Clears the unit's load state and bumps retryCount, then retries with forceSetCeil true after
     * 2^min(6, retryCount) seconds. For example, retryCount 1 waits 2 s, 3 waits 8 s, and 6 or
     * more waits 64 s. An unknown id is logged and ignored.
     */
    fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner load failed $adUnitId - $error")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as MaxAdUnit?

        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in onAdLoadFailed $adUnitId")
            return
        }

        adUnit.loadInProgress = false
        adUnit.loaded = false
        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.incRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Retry with exponential backoff, capped at 64 seconds
        val retryDelay = 2.0.pow(min(6.0, adUnit.retryCount.toDouble()))
        val delayMillis = (retryDelay * 1000).toLong()
        TaskScheduler.scheduleTask({ checkAndLoad(adUnitId, true) }, delayMillis, { e -> Logger2.e("Mediation: Max:", "Could not schedule retrying load", e) })
    }

    /**
     * Marks the unit loaded with its revenue and network and resets retries. If a banner is
     * wanted, it shows one, then forwards the load to mediationController.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        val adUnitId = ad.adUnitId
        val networkName = ad.networkName
        val revenue = ad.revenue
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Banner loaded: id $adUnitId, network $networkName revenue ${AdmonAdUtils.formatStringDouble(revenue * 1000, "%.6f")}")

        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?

        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in onAdLoaded ${ad.adUnitId}")
            return
        }

        // This tracking runs before the unit is marked loaded, so its counts and eCPM summary
        // leave out this ad.
        if (maxController.maxFeatureControllerInstance.multipleBanner.shouldFireTrackingForFeature()) {
            // Holds the ad's revenue scaled by 1000 with two decimals; for example, 0.0015 gives
            // "1.50".
            val cpmCeil = AdmonAdUtils.formatStringDouble(ad.revenue * 1000, "%.2f")
            val info = countLoadedAdUnits().toString() + "@" + numberOfAdUnitsInitialised
            val performanceInfo = cpmCeil + "@" + bannerReloadInterval + "@" + adUnit.retryCount
            val eCPMs = getLoadedRevenueSummary()
            val additionalInfo = adUnit.adUnitId + "@" + adUnit.name
            AdmonMediation.instance.mediation.trackAd("multiple_banners", "load", info, performanceInfo, eCPMs, additionalInfo)
        }
        adUnit.revenue = ad.revenue
        adUnit.loadedNetwork = ad.networkName
        adUnit.loadInProgress = false
        adUnit.loaded = true
        adUnit.resetRetryCount()

        // Written back before checkAndShowPlacement, because the best-CPM scan reads the map.
        updateNameToAdUnitMap(adUnit.name, adUnit)
        if (bannerShown) {
            checkAndShowPlacement(adUnit)
        }
        // The load timestamp is set after the show attempt. If the unit was shown, showPlacement
        // has already cleared its loaded flag.
        adUnit.setLoadTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.instance.mediation.mediationController!!.onAdLoaded(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    /**
     * Records the ceiling configured at impression time on the unit; an unknown id is logged and
     * ignored.
     */
    fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?

        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in onAdRevenuePaid")
            return
        }

        adUnit.cpmCeilPostImpression = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmCeilToSet
    }

    /**
     * Displays one unit by id. It needs a loaded ad with no request in flight; a unit that is not
     * loaded gets a load request and false is returned.
     */
    private fun showPlacement(adUnitId: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: showPlacement: adUnitId - $adUnitId")
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxMultipleBanners: Coming here to show banner ad for $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as MaxAdUnit?

        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in show $adUnitId")
            return false
        }

        if (adUnit.loadInProgress) {
            Logger2.d("Mediation: Max:", "MaxMultipleBanners: Load already in progress $adUnitId")
            return false
        }

        if (!adUnit.loaded) {
            checkAndLoad(adUnitId, false)
            return false
        }

        currentAdUnitName = adUnit.name
        maxController.maxPlatform.bannerShow(adUnit, true)
        adUnit.incViewCount()
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Two shows on the same screen produce only one "view" event.
        if (lastScreen != AdmonMediation.instance.applicationData.screen) {
            lastScreen = AdmonMediation.instance.applicationData.screen
            val times = adUnit.getAdTimeSinceLoad().toString() + "@" + adUnit.getAdTimeSinceView() + "@" + adUnit.getAdTimeSinceGameViewRequest()
            val revenue = "@" + adUnit.revenue * 1000
            val displayInfo = adUnit.adUnitId + "@@@" + adUnit.requestCount
            AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "view", times, revenue, displayInfo)
        }

        // Runs after tracking, which reads revenue. Clearing loaded and revenue keeps the best-CPM
        // scan from picking this ad again.
        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        return true
    }

    /**
     * The placement name is ignored; this always takes the app-initiated path.
     */
    override fun show(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: show: placement - $placementName")
        return checkAndShowPlacement(null)
    }

    override fun reload(placementName: String) {}

    /**
     * Maps each id to "<placement lowercased>_<index>"; for example, "BANNER" with [a, b] gives
     * banner_0 = a and banner_1 = b. An existing unit gets the new id and a load. A new one is
     * only registered, with no view or load. The health check runs before validation.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        Logger2.d("Mediation: Max:", "MaxMultipleBanners: updateAdUnit $adUnitIds")
        AdmonMediationHealth.checkAdUnitsComputed(placementName, adUnitIds)
        if (!AdmonAdUtils.isValidString(placementName) || !AdmonAdUtils.isValidList(adUnitIds)) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: parameter name not valid for multiple banner in updateAdUnit")
            return
        }
        val bannerLength = adUnitIds.size
        for (i in 0 until bannerLength) {
            val bannerName = placementName.lowercase() + "_" + i
            val bannerAdUnitId = adUnitIds[i]
            val adUnit = getBannerAdUnitForName2(bannerName)
            if (adUnit != null) {
                adUnit.adUnitId = bannerAdUnitId
                updateNameToAdUnitMap(bannerName, adUnit)
                checkAndLoad(adUnit.adUnitId, false)
            } else {
                initialiseAdUnit(bannerName, bannerAdUnitId, false)
            }
        }
    }

    /**
     * Write-back after changing a unit.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: MaxAdUnit?) {
        maxController.maxPlatform.updateBannerNameToAdUnitMap(name, adUnit)
    }
}
