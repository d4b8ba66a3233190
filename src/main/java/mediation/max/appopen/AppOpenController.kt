/*
 * Runs the lifecycle of the APP_OPEN ad placement on top of a MaxController. initialize looks up
 * or creates the ad unit, creates its platform ad object and starts a load; show and isAvailable
 * depend on that setup having finished. Unit state lives in AppOpenAdUnit objects kept by
 * maxController.maxPlatform and reached through name and ad unit id maps, and each change made
 * here is written back with updateNameToAdUnitMap. Platform callbacks come in pairs: Logic methods
 * forward an Admon ad to the mediation controller, while Properties methods update the unit's
 * flags and counters and start reloads. Failed loads retry with exponential backoff through
 * TaskScheduler.
 */
package mediation.max.appopen

import admon.core.AdmonCore
import admon.health.AdmonMediationHealth
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import ads.AdTrackingState
import ads.AdUnitController
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.TaskScheduler
import kotlin.math.min
import kotlin.math.pow

internal class AppOpenController(var maxController: MaxController) :
    AdUnitController {
    /**
     * Set true just before a show attempt. It goes back to false when the platform show call
     * fails, the display fails or the ad is hidden; nothing in this class reads it.
     */
    var isPlacementPlaying: Boolean = false
    /**
     * Becomes true only at the end of a successful initialize. Until then isAvailable and show
     * return false, although load does not check it.
     */
    var initialized: Boolean = false

    /**
     * create app open adobj
     */
    fun createAppOpenAdObject(appOpenAdUnit: AppOpenAdUnit?) {
        // A null unit, such as one from a failed createAppOpenAdUnit, is ignored, so no platform
        // ad object is made.
        if (appOpenAdUnit == null) {
            return
        }

        // The platform ad object is created only when the controller accepts the ad unit id.
        if (maxController.checkAndVerifyAdUnit(
                appOpenAdUnit.adUnitId,
            )
        ) {
            maxController.maxPlatform.appOpenCreateAdObj(appOpenAdUnit)
        }
    }

    /**
     * create ad unit
     */
    fun createAppOpenAdUnit(
        name: String?,
        adUnitId: String?,
    ): AppOpenAdUnit? {
        Logger2.d(TAG, "MaxAppOpen: createAppOpenAdUnit: name - $name adUnitId - $adUnitId")

        // Only the placement name APP_OPEN produces a unit. Any other name, or an id that fails
        // isValidString, returns null, so callers must handle null.
        if (AdmonAdUtils.isValidString(name) && name == "APP_OPEN") {
            if (!AdmonAdUtils.isValidString(adUnitId)) {
                return null
            }

            // 4 is the app open ad type, both for mediation and interpreted type
            return AppOpenAdUnit(
                name!!,
                4,
                4,
                adUnitId!!,
                "app_open",
            )
        } else {
            return null
        }
    }

    fun getAdUnitForName(name: String): AppOpenAdUnit? = maxController.maxPlatform.getAppOpenAdUnitForName(name)

    fun updateAdUnitIdToNameMap(
        adUnitId: String,
        name: String,
    ) {
        maxController.maxPlatform.updateAppOpenAdUnitIdToNameMap(adUnitId, name)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? = maxController.maxPlatform.getAppOpenAdUnitForAdUnitId(adUnitId)

    fun getNameForAdUnitId(adUnitId: String): String? = maxController.maxPlatform.getAppOpenNameForAdUnitId(adUnitId)

    /**
     * Get name to ad unit map
     */
    fun getNameToAdUnitMap(): HashMap<String, AppOpenAdUnit?> = maxController.maxPlatform.getAppOpenNameToAdUnitMap()

    override fun hide(): Boolean = false

    /**
     * create the app open ad unit and start loading it
     */
    override fun initialize() {
        // The health check receives the combined config and session eligibility flag before that
        // same condition causes an early return, so a disabled placement is still reported.
        AdmonMediationHealth.checkIntegration(
            "APP_OPEN",
            AdmonCore.getInstance().admonConfig.mediationAppOpenEnabled() && maxController.maxFeatureControllerInstance.surfacingAppOpen.isAppOpenAdsEligibleInTheSession(),
        )
        if (!AdmonCore.getInstance().admonConfig.mediationAppOpenEnabled() || !maxController.maxFeatureControllerInstance.surfacingAppOpen.isAppOpenAdsEligibleInTheSession()) {
            return
        }
        Logger2.d(TAG, "MaxAppOpen: initialize")
        // A unit normally arrives earlier through updateAdUnit; this fallback tries to create one
        // here without an id.
        var appOpenAdUnit = getAdUnitForName("APP_OPEN")
        if (appOpenAdUnit == null) {
            Logger2.w(TAG, "MaxAppOpen: adUnit not created till initialize")
            appOpenAdUnit = createAppOpenAdUnit("APP_OPEN", null)
            if (appOpenAdUnit != null) {
                updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
                updateAdUnitIdToNameMap(appOpenAdUnit.adUnitId, appOpenAdUnit.name)
            } else {
                // Without a unit, the init is tracked as failed and initialized stays false, so
                // show and isAvailable keep returning false.
                Logger2.w(TAG, "MaxAppOpen: App Open initialization skipped APP_OPEN")
                AdmonCore.getInstance().mediation.trackAd(
                    "app_open",
                    "app_open_init",
                    "",
                    "fail",
                    "",
                    "",
                )
                return
            }
        }
        // The ad object has to exist on the platform before load asks the platform to fetch an ad.
        createAppOpenAdObject(appOpenAdUnit)
        this.load("APP_OPEN")
        AdmonCore.getInstance().mediation.trackAd(
            "app_open",
            "app_open_init",
            "",
            "success",
            "",
            "",
        )
        AdmonMediationHealth.checkInitialization("APP_OPEN")
        initialized = true
    }

    /**
     * determines if the app open for the placement is loaded and ready to show
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d(TAG, "MaxAppOpen: isAvailable: placement - $placementName")
        if (!initialized) {
            return false
        }
        val appOpenAdUnit = getAdUnitForName(placementName)
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in isAvailable $placementName")
            return false
        }

        val isLoaded = appOpenAdUnit.loaded
        // The unit's own loaded flag, set in onAdLoaded, and the platform's readiness must both be
        // true. A loaded flag left over after the platform has dropped the ad still gives false.
        return (isLoaded && maxController.maxPlatform.appOpenIsReady(appOpenAdUnit))
    }

    override fun load(placementName: String): Boolean {
        Logger2.d(TAG, "MaxAppOpen: load: placement - $placementName")
        val appOpenAdUnit = getAdUnitForName(placementName)
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in load")
            return false
        }
        // Returning true while a request is pending or an ad is already cached stops retry timers
        // and hidden or failed callbacks from starting a second request.
        if (appOpenAdUnit.loadInProgress) {
            Logger2.d(TAG, "MaxAppOpen: App Open load already in progress")
            return true
        }
        if (appOpenAdUnit.loaded) {
            Logger2.d(TAG, "MaxAppOpen: App Open loaded already")
            return true
        }
        Logger2.d(TAG, "MaxAppOpen: Calling to load app open")

        appOpenAdUnit.incRequestCount()
        // The in-progress flag is set before the platform call. It is cleared below if the
        // platform refuses the load, or later in onAdLoaded or onAdLoadFailed.
        appOpenAdUnit.loadInProgress = true
        appOpenAdUnit.setRequestTimeStamp()
        this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
        AdmonCore.getInstance().featureController.uidIntegration.setUidTokenToNetworks()

        val isLoadSuccessful = maxController.maxPlatform.appOpenLoad(appOpenAdUnit)
        if (isLoadSuccessful) {
            // A retryCount above 1 labels the request retry, otherwise fresh. For example,
            // retryCount 2 with ceil C and floor F gives retry@C@F, which is the string the local
            // named retryCount holds.
            val typeString =
                if (appOpenAdUnit.retryCount > 1
                ) {
                    "retry"
                } else {
                    "fresh"
                }

            val retryCount =
                (
                    typeString + '@' +
                        appOpenAdUnit.cpmCeil + '@' +
                        appOpenAdUnit.cpmFloor
                )

            // Joined as id@@@requestCount; for example, id X after three requests gives X@@@3.
            val additionalFields =
                appOpenAdUnit.adUnitId + "@@@" +
                    appOpenAdUnit.requestCount.toString()

            AdmonCore.getInstance().mediation.trackAdWithAdUnit(
                appOpenAdUnit,
                "request",
                appOpenAdUnit.getAdTimeSinceView().toString(),
                retryCount,
                additionalFields,
            )
        } else {
            // When the platform refuses the load, the in-progress flag is cleared and stored so a
            // later load can try again. No retry is scheduled from this path.
            appOpenAdUnit.loadInProgress = false
            this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
        }
        return isLoadSuccessful
    }

    /**
     * On app open on ad clicked logic
     */
    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open clicked ${ad.placement}")
        // The !! throws if mediationController is null; the same holds in every Logic callback.
        AdmonCore.getInstance().mediation.mediationController!!.onAdClicked(AdmonAdUtils.createAdmonAd(ad, "APP_OPEN"))
    }

    /**
     * On app open on ad clicked properties
     */
    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open clicked clicked property ${ad.placement}")
    }

    /**
     * On app open on ad display failed logic
     */
    fun onAdDisplayFailedLogic(
        ad: MaxAdInfo,
        error: String,
    ) {
        Logger2.d(TAG, "MaxAppOpen: App Open view failed ${ad.placement}")
        AdmonCore.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd(ad, "APP_OPEN"), error)
    }

    /**
     * On app open on ad display failed properties
     */
    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open view failed property ${ad.placement}")
        // A failed display ends the play and clears the cached ad's revenue, network and loaded
        // flag before a fresh load starts.
        this.isPlacementPlaying = false
        val appOpenAdUnit = getAdUnitForAdUnitId(ad.adUnitId) as AppOpenAdUnit?
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in onAdDisplayedFailed")
            return
        }

        appOpenAdUnit.revenue = 0.0
        appOpenAdUnit.loadedNetwork = ""
        appOpenAdUnit.loaded = false
        this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)

        val placementName = ad.placement
        // The ad's placement is used for the reload when it is a valid string; otherwise the
        // unit's own name is used.
        load(if (AdmonAdUtils.isValidString(placementName)) placementName else appOpenAdUnit.name)
    }

    /**
     * On app open on ad Displayed logic
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open view " + ad.placement)
        // Records that an app open was viewed, informs the mediation controller and the surfacing
        // feature, and stores appOpen as the screen shown after the app was paused.
        AdmonCore.getInstance().applicationData.appOpenView = true
        AdmonCore.getInstance().mediation.mediationController!!.onAdDisplayed(AdmonAdUtils.createAdmonAd(ad, "APP_OPEN"))
        maxController.maxFeatureControllerInstance.surfacingAppOpen.handleAppOpenAdShown()
        AdmonCore.getInstance().mediation.mediationData.screenAfterAppPause = "appOpen"
    }

    /**
     * On app open on ad Displayed properties
     */
    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: AppOpen view property " + ad.placement)
        val appOpenAdUnit = getAdUnitForAdUnitId(ad.adUnitId) as AppOpenAdUnit?
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for AppOpen in onAdDisplayed")
            return
        }

        appOpenAdUnit.revenue = 0.0
        appOpenAdUnit.loadedNetwork = ""
        appOpenAdUnit.incViewCount()
        // A shown ad cannot be shown again, so loaded is cleared and the view is counted and
        // timestamped. The next load waits for onAdHiddenProperties.
        appOpenAdUnit.loaded = false
        appOpenAdUnit.setViewTimeStamp()
        this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
    }

    /**
     * On app open on ad hidden logic
     */
    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open hidden ${ad.placement}")
        AdmonCore.getInstance().mediation.mediationController!!.onAdHidden(AdmonAdUtils.createAdmonAd(ad, "APP_OPEN"))
    }

    /**
     * On app open on ad hidden properties
     */
    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open hidden property ${ad.placement}")
        this.isPlacementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AppOpenAdUnit?
        if (adUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in onAdHiddenProperties")
            return
        }
        // Once the ad is dismissed, the next one is requested right away; load returns early if a
        // request is already pending.
        load(adUnit.name)
    }

    /**
     * On app open on ad load failed
     */
    fun onAdLoadFailed(
        adUnitId: String,
        error: String,
        errorString: String?,
    ) {
        Logger2.d(TAG, "MaxAppOpen: App Open load failed $adUnitId")
        val appOpenAdUnit = getAdUnitForAdUnitId(adUnitId) as AppOpenAdUnit?
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in onAdLoadFailed")
            return
        }
        Logger2.d(TAG, "MaxAppOpen: load fail placement name " + appOpenAdUnit.name)

        // retryCount is raised before the delay is computed, so it sets both the backoff and the
        // fresh or retry label in the next load.
        appOpenAdUnit.incRetryCount()
        appOpenAdUnit.loadInProgress = false
        appOpenAdUnit.loaded = false
        this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)

        // exponential backoff in milliseconds, capped at 2^6 seconds
        val retryDelay: Long =
            (2.0.pow(min(6, appOpenAdUnit.retryCount).toDouble()) * 1000).toLong()

        // With retryCount 3 the delay is 2^3*1000 = 8000 ms; with retryCount 9 the exponent is
        // capped at 6, giving 64000 ms. The task tracks a retry event with id@errorString (the
        // error part is empty when errorString is null) and then calls load, which skips if
        // another load has started. If scheduling fails, the error is only logged and the unit
        // stays idle until another path calls load.
        TaskScheduler.scheduleTask({
            val retryInfo =
                appOpenAdUnit.adUnitId + "@" +
                    (if (errorString != null) errorString else "")
            AdmonCore.getInstance().mediation.trackAdWithAdUnit(appOpenAdUnit, "retry", appOpenAdUnit.retryCount.toString(), "", retryInfo)
            load(appOpenAdUnit.name)
        }, retryDelay, { e: Exception -> Logger2.e(TAG, "Could not schedule retrying load", e) })
    }

    /**
     * On app open on ad loaded
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxAppOpen: App Open loaded ${ad.placement}")
        val appOpenAdUnit = getAdUnitForAdUnitId(ad.adUnitId) as AppOpenAdUnit?
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in onAdLoaded")
            return
        }
        Logger2.d(TAG, "MaxAppOpen: loaded placement name " + appOpenAdUnit.name)

        appOpenAdUnit.loadInProgress = false
        // A successful callback resets retries, so backoff starts again from the lowest delay
        // after the next failure.
        appOpenAdUnit.resetRetryCount()

        // Revenue, network, load time and the loaded flag are set only when the platform confirms
        // readiness. Otherwise the unit stays unloaded, but the mediation controller is still told
        // that the ad loaded.
        if (maxController.maxPlatform.appOpenIsReady(appOpenAdUnit)) {
            appOpenAdUnit.revenue = ad.revenue
            appOpenAdUnit.loadedNetwork = ad.networkName
            appOpenAdUnit.loaded = true
            appOpenAdUnit.setLoadTimeStamp()
        }

        this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
        AdmonCore.getInstance().mediation.mediationController!!.onAdLoaded(AdmonAdUtils.createAdmonAd(ad, "APP_OPEN"))
    }

    override fun reload(placementName: String) {
    }

    override fun show(placementName: String): Boolean {
        Logger2.d(TAG, "MaxAppOpen: show: placement - $placementName")
        if (!initialized) {
            return false
        }

        val appOpenAdUnit = getAdUnitForName(placementName)
        if (appOpenAdUnit == null) {
            Logger2.e(TAG, "MaxAppOpen: adUnit not present for app open in show")
            return false
        }

        // isAvailable checks initialization again and requires both loaded flags, so the platform
        // is never asked to show an ad that is not ready.
        if (isAvailable(placementName)) {
            this.isPlacementPlaying = true
            // isPlacementPlaying is raised before the platform show call and lowered again if that
            // call returns false.
            if (maxController.maxPlatform.appOpenShow(appOpenAdUnit)) {
                // Joined as id@@@requestCount@gameViewRequestCount.
                val additionalFields =
                    (
                        appOpenAdUnit.adUnitId + "@@@" +
                            appOpenAdUnit.requestCount.toString() + "@" +
                            appOpenAdUnit.gameViewRequestCount.toString()
                    )
                AdmonCore.getInstance().mediation.trackAdWithAdUnit(
                    appOpenAdUnit,
                    "view_request",
                    "",
                    "",
                    additionalFields,
                )
                return true
            } else {
                AdmonCore.getInstance().mediation.trackAdWithAdUnit(
                    appOpenAdUnit,
                    "request_fail",
                    "",
                    "",
                    "",
                )
                this.isPlacementPlaying = false
            }
        } else {
            Logger2.e(TAG, "MaxAppOpen: ad is not ready to show $placementName")
            return false
        }
        // Reached only when the platform show call returned false.
        return false
    }

    override fun updateAdUnit(
        placementName: String,
        adUnitIds: List<String>,
    ) {
        // Only the first id is used. An empty list becomes an empty id, which still goes to the
        // health check and then through createAppOpenAdUnit's validation.
        val firstId = if (adUnitIds.isEmpty()) "" else adUnitIds[0]
        AdmonMediationHealth
            .checkAdUnitsComputed(placementName, firstId)
        Logger2.d(TAG, "MaxAppOpen: updateAdUnit " + firstId)
        val appOpenAdUnit = createAppOpenAdUnit(placementName, firstId)
        if (appOpenAdUnit == null) {
            Logger2.w(TAG, "MaxAppOpen: AppOpen could not assign ad unit Id")
            return
        }

        // Both maps are updated, so name lookups in show and load and id lookups in the platform
        // callbacks find the same unit.
        this.updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
        this.updateAdUnitIdToNameMap(appOpenAdUnit.adUnitId, appOpenAdUnit.name)
    }

    /**
     * Update name to ad unit map
     */
    fun updateNameToAdUnitMap(
        name: String,
        adUnit: AppOpenAdUnit,
    ) {
        // Called after each state change in this class to store the unit under its name in the
        // platform's map.
        maxController.maxPlatform.updateAppOpenNameToAdUnitMap(name, adUnit)
    }

    companion object {
        const val TAG: String = "Mediation: Max:"
    }
}
