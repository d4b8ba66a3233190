/*
 * Runs interstitial ads on the Max platform for two fixed placements, "INTERSTITIAL" and
 * "RV_BACKFILL", behind the AdUnitController interface. initialize makes sure each placement has
 * an ad unit registered by name and by ad unit id, creates its ad object and starts a load; show
 * and isAvailable refuse everything until that has finished. Ad unit state lives in maps owned by
 * maxController.maxPlatform, and each method looks a unit up, changes its flags or counters and
 * writes it back through updateNameToAdUnitMap. Platform callbacks come in Logic and Properties
 * pairs: Logic forwards an AdmonAd to the mediation controller, while Properties, onAdLoaded and
 * onAdLoadFailed update unit state. A close or a failed display reloads at once, and a failed load
 * retries after an exponential delay.
 */
package app.interstitial

import ads.AdUnitTrackingState
import ads.AdUnitController
import ads.interstitial.MaxAdUnit
import admon.health.AdmonMediationHealth
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import app.util2.AdmonAdUtils
import app.util2.DeviceMemory
import app.util2.Logger2
import app.util2.TaskScheduler

class MaxInterstitials(private val maxController: MaxController) :
    AdUnitController {
    /**
     * Set to true only at the very end of initialize, even if some placements were skipped there.
     * Until then, show and isAvailable return false.
     */
    private var initialized = false
    /**
     * One flag shared by both placements. It is true from just before interstitialShow until the
     * show call fails or a hidden or display-failed Properties callback runs. It is read through
     * isPlacementPlaying.
     */
    private var placementPlaying = false

    /**
     * Both initialize and resetInterpretedAdType walk this list in this order. createAdUnit
     * accepts only these two names.
     */
    private var placementNames: List<String> =
        listOf("INTERSTITIAL", "RV_BACKFILL")


    override fun initialize() {
        // The integration check runs before the enabled check, so it is reported even when
        // mediation interstitials are turned off.
        AdmonMediationHealth.checkIntegration(
            "INTERSTITIAL",
            AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()
        )
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) return
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: initialize"
        )
        for (placementName in placementNames) {
            // When the reduced rewarded video feature is on, RV_BACKFILL gets no ad unit, no ad
            // object and no load. show and isAvailable apply the same rule.
            if (AdmonMediation.instance.featureController.getReducedRewardedVideo().isFeatureEnabled == true &&
                placementName == "RV_BACKFILL"
            ) continue
            var adUnit: MaxAdUnit? =
                getAdUnitForName(placementName)
            /* if ad unit is not present then call for updation */
            if (adUnit == null) {
                Logger2.w(
                    "Mediation: Max:",
                    "MaxInterstitials: adUnit not created till initialize"
                )
                // Falls back to building the unit with no ad unit id. If createAdUnit returns
                // null, this placement is tracked as an interstitial_init failure and skipped, but
                // the loop goes on and the success event below is still sent.
                adUnit = createAdUnit(placementName, null)
                if (adUnit == null) {
                    Logger2.w(
                        "Mediation: Max:",
                        "MaxInterstitial: Interstitial initialization skipped " + placementName
                    )
                    AdmonMediation.instance.mediation.trackAd(
                        "interstitial",
                        "interstitial_init",
                        "",
                        "fail",
                        "", ""
                    )
                    continue
                }
                // Registers the unit both ways: load, show and isAvailable look units up by name,
                // and the platform callbacks look them up by ad unit id.
                updateNameToAdUnitMap(adUnit.name, adUnit)
                updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
            }
            // The platform ad object is created before the first load request for the unit.
            createAdObject(adUnit)
            load(placementName)
        }
        // Sent once after the loop, whatever happened to each placement above.
        AdmonMediation.instance.mediation.trackAd(
            "interstitial",
            "interstitial_init",
            "",
            "success",
            "", ""
        )
        AdmonMediationHealth.checkInitialization("INTERSTITIAL")
        initialized = true
    }

    /**
     * Only the first id in the list is used, and an empty list becomes an empty string. A new
     * MaxAdUnit is built on each call, so its counters start from the constructor's values, not
     * from an earlier unit's.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) return
        val adUnitId = if (adUnitIds.isNotEmpty()) adUnitIds[0] else ""
        AdmonMediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: updateAdUnit $adUnitId"
        )
        val adUnit: MaxAdUnit? =
            createAdUnit(
                placementName,
                adUnitId
            )
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxInterstitial: Interstitial could not assign ad unit Id")
            return
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    /**
     * Returns true when a request is already in flight, an ad is already loaded, or the platform
     * accepts a new request. Returns false only when no unit is registered under the name or the
     * platform declines.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: load: placement - $placementName"
        )
        val adUnit: MaxAdUnit? =
            getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in load $placementName"
            )
            return false
        }
        // Guards against duplicate requests and returns early without touching any counters.
        if (adUnit.loadInProgress) {
            Logger2.d(
                "Mediation: Max:",
                "MaxInterstitials: Interstitial load already in progress"
            )
            return true
        }
        if (adUnit.loaded) {
            Logger2.d(
                "Mediation: Max:",
                "MaxInterstitials: Interstitial loaded already"
            )
            return true
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Calling to load interstitial"
        )
        // The request count, the in-progress flag and the timestamp are stored before the platform
        // call. If the call is declined, only loadInProgress is undone below, and the request
        // count keeps its increment.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // The UID token is pushed to the networks before every load request.
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()
        val requested = maxController.maxPlatform.interstitialLoad(
            adUnit,
            maxController.maxAmazon.isInterstitialEligible
        )
        if (requested) {
            // retryCount goes up in onAdLoadFailed and is reset in onAdLoaded. After one failure
            // it is 1, so that retry is still tagged "fresh". From the second failure in a row it
            // is tagged "retry", for example "retry@<cpmCeil>@<cpmFloor>".
            val eventNamePrefix = if (adUnit.retryCount > 1) "retry" else "fresh"
            val arg1 = eventNamePrefix + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
            val arg2: String = adUnit.adUnitId + "@@@" + adUnit.requestCount
            AdmonMediation.instance.mediation.trackAdWithAdUnit(
                adUnit,
                "request",
                adUnit.getAdTimeSinceView().toString(),
                arg1,
                arg2
            )
            return true
        }

        // Clears the flag so that the in-progress guard above does not block the next load call.
        adUnit.loadInProgress = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        return false
    }

    override fun reload(placementName: String) {
        /* nothing here */
    }

    override fun show(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: show: placement - $placementName"
        )
        // Nothing can show before initialize has run.
        if (!initialized) return false
        // Same feature rule as initialize: RV_BACKFILL is never shown while reduced rewarded video
        // is on.
        if (AdmonMediation.instance.featureController.getReducedRewardedVideo().isFeatureEnabled == true &&
            placementName == "RV_BACKFILL"
        ) {
            return false
        }
        val adUnit: MaxAdUnit? =
            getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in show"
            )
            return false
        }
        // Repeats the initialized and feature checks inside isAvailable, then needs both the
        // loaded flag and platform readiness.
        if (isAvailable(placementName)) {
            // This is set before the platform call. A failed platform call and the hidden and
            // display-failed callbacks set it back to false.
            placementPlaying = true
            val success: Boolean = maxController.maxPlatform.interstitialShow(adUnit)
            if (success) {
                // The view request is tagged "<adUnitId>@@@<requestCount>@<gameViewRequestCount>".
                val arg2: String =
                    adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
                AdmonMediation.instance.mediation.trackAdWithAdUnit(
                    adUnit,
                    "view_request",
                    "",
                    "",
                    arg2
                )
                return true
            }
            AdmonMediation.instance.mediation.trackAdWithAdUnit(
                adUnit,
                "request_fail",
                "",
                "",
                ""
            )
            placementPlaying = false
            return false
        } else {
            // No ad was ready, so a view_error is tracked with the device online state and the ad
            // unit id.
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: ad is not ready to show $placementName"
            )
            AdmonMediation.instance.mediation.trackAdWithAdUnit(
                adUnit,
                "view_error",
                "",
                DeviceMemory.isOnline.toString() + "",
                adUnit.adUnitId
            )
        }
        return false
    }

    override fun hide(): Boolean {
        return false
    }

    /**
     * loaded is set only in onAdLoaded, and only when the platform reports ready. It is cleared on
     * display and on display failure. Both that flag and the platform's current readiness must be
     * true.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: isAvailable: placement - $placementName"
        )
        if (!initialized) return false
        if (AdmonMediation.instance.featureController.getReducedRewardedVideo().isFeatureEnabled == true &&
            placementName == "RV_BACKFILL"
        ) {
            return false
        }
        val adUnit: MaxAdUnit? =
            getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in isAvailable"
            )
            return false
        }
        return (adUnit.loaded && maxController.maxPlatform.interstitialIsReady(adUnit))
    }

    /**
     * Overrides the interpreted ad type of one placement. It does nothing if no unit is registered
     * under that name.
     */
    fun setInterpretedAdType(placementName: String, adType: Int) {
        val adUnit: MaxAdUnit? =
            getAdUnitForName(placementName)
        if (adUnit == null) {
            return
        }
        adUnit.interpretedAdType = adType
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Writes back the per-name defaults, 1 for INTERSTITIAL and 3 for RV_BACKFILL, the same values
     * createAdUnit assigns. A missing unit ends the whole loop, so if INTERSTITIAL has no unit,
     * RV_BACKFILL is not reset either.
     */
    fun resetInterpretedAdType() {
        for (placementName in placementNames) {
            val adUnit: MaxAdUnit? =
                getAdUnitForName(placementName)
            if (adUnit == null) return

            // save Interpretation ad type
            if (placementName == "INTERSTITIAL") {
                adUnit.interpretedAdType = 1
            } else if (placementName == "RV_BACKFILL") {
                adUnit.interpretedAdType = 3
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    //============================================//
    //================ Callbacks =================//
    //============================================//
    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view " + ad.placement
        )
        // Records the interstitial view and its show time at app level before forwarding. The !!
        // throws if mediationController is unset, as in every Logic callback here.
        AdmonMediation.instance.applicationData.interstitialView = true
        AdmonMediation.instance.applicationData.setLastInterstitialShowTime()
        AdmonMediation.instance.mediation.mediationController!!.onAdDisplayed(
            AdmonAdUtils.createAdmonAd(
                ad,
                "INTERSTITIAL"
            )
        )
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "IT"
    }

    /**
     * Marks the unit as used up: revenue and network are cleared, the view is counted and loaded
     * becomes false, so isAvailable is false from now on. No load starts here; the next load comes
     * from onAdHiddenProperties.
     */
    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view property " + ad.placement
        )
        // The cast is needed because the lookup returns AdUnitTrackingState?. It throws
        // ClassCastException if the platform returns some other non-null type.
        val adUnit: MaxAdUnit? =
            getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdDisplayed"
            )
            return
        }
        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view failed " + ad.placement
        )
        // Forwards the platform's error string unchanged with the AdmonAd.
        AdmonMediation.instance.mediation.mediationController!!.onAdDisplayFailed(
            AdmonAdUtils.createAdmonAd(ad, "INTERSTITIAL"),
            error
        )
    }

    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view failed property " + ad.placement
        )
        // Cleared before the lookup, so the flag resets even when the unit cannot be found.
        placementPlaying = false
        val adUnit: MaxAdUnit? =
            getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdDisplayedFailed"
            )
            return
        }
        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.loaded = false
        // The callback's placement is used when it passes isValidString, otherwise the unit's own
        // name. That name picks the interpreted ad type and the placement to reload.
        var placementName = ad.placement
        if (!AdmonAdUtils.isValidString(placementName)) {
            placementName = adUnit.name
        }

        // save Interpretation ad type
        if (placementName == "INTERSTITIAL") {
            adUnit.interpretedAdType = 1
        } else if (placementName == "RV_BACKFILL") {
            adUnit.interpretedAdType = 3
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        resetInterpretedAdType()
        // Reloads at once after a failed display, with no backoff delay.
        load(placementName)
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial hidden " + ad.placement
        )
        AdmonMediation.instance.applicationData.setLastInterstitialCloseTime()
        AdmonMediation.instance.mediation.mediationController!!.onAdHidden(
            AdmonAdUtils.createAdmonAd(ad, "INTERSTITIAL")
        )
    }

    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial hidden property " + ad.placement
        )
        // Cleared before the lookup, as in onAdDisplayFailedProperties.
        placementPlaying = false
        val adUnit: MaxAdUnit? =
            getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdHiddenProperties " + ad.placement
            )
            return
        }
        // The loaded flag is not touched here because onAdDisplayedProperties already cleared it
        // when the ad was shown.
        var placementName = ad.placement
        if (!AdmonAdUtils.isValidString(placementName)) {
            placementName = adUnit.name
        }

        // save Interpretation ad type
        if (placementName == "INTERSTITIAL") {
            adUnit.interpretedAdType = 1
        } else if (placementName == "RV_BACKFILL") {
            adUnit.interpretedAdType = 3
        }
        resetInterpretedAdType()
        // Starts the next load as soon as the ad closes, so the placement can become available
        // again.
        load(placementName)
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial clicked " + ad.placement
        )
        AdmonMediation.instance.mediation.mediationController!!.onAdClicked(
            AdmonAdUtils.createAdmonAd(
                ad,
                "INTERSTITIAL"
            )
        )
    }

    /**
     * This Properties callback only logs and changes no unit state.
     */
    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial clicked property " + ad.placement
        )
    }

    fun onAdLoadFailed(adUnitId: String, error: String, trackAdTag: String?) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial load failed $adUnitId"
        )
        val adUnit: MaxAdUnit? =
            getAdUnitForAdUnitId(adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdLoadFailed"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: load fail placement name " + adUnit.name
        )
        // The retry count is increased before the delay is worked out, so the first failure
        // already waits two seconds.
        adUnit.incRetryCount()
        adUnit.loadInProgress = false
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // The delay is 2^min(6, retryCount) seconds. For example, retryCount 1 gives 2000 ms, 3
        // gives 8000 ms, and 6 or more stays at 64000 ms.
        val retryDelay: Long =
            (Math.pow(2.0, Math.min(6, adUnit.retryCount).toDouble()) * 1000)
                .toLong()
        // The task tracks a retry and then calls load by name, so it acts on whichever unit is
        // registered under that name when it runs. If scheduling fails, the error is only logged
        // and no retry is made.
        TaskScheduler.scheduleTask({
            // Builds "<adUnitId>@" and appends trackAdTag when it is not null.
            var arg2 = adUnit.adUnitId + "@"
            if (trackAdTag != null) arg2 += trackAdTag
            AdmonMediation.instance.mediation.trackAdWithAdUnit(
                adUnit,
                "retry",
                "" + adUnit.retryCount,
                "",
                arg2
            )
            load(adUnit.name)
        },
            retryDelay,
            { e: Exception ->
                Logger2.e(
                    "Mediation: Max:",
                    "Could not schedule retrying load",
                    e
                )
            })
    }

    /**
     * The in-progress flag and the retry count are reset on every load callback. The mediation
     * controller gets onAdLoaded whether or not the platform reports the ad ready.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial loaded " + ad.adUnitId
        )
        val adUnit: MaxAdUnit? =
            getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdLoaded"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: loaded placement name " + adUnit.name
        )
        adUnit.loadInProgress = false
        adUnit.resetRetryCount()
        // If the platform is not ready, loaded keeps its previous value, revenue and network are
        // not recorded, and no retry is scheduled.
        if (maxController.maxPlatform.interstitialIsReady(adUnit)) {
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.instance.mediation.mediationController!!.onAdLoaded(
            AdmonAdUtils.createAdmonAd(
                ad,
                "INTERSTITIAL"
            )
        )
    }

    //========================================================//
    //=================== AdmonAd Methods ====================//
    //========================================================//
    /* return interstitial ad unit for ad unit id */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitTrackingState? {
        // The callbacks cast this result to MaxAdUnit.
        return maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)
    }

    /* return interstitial ad unit for name */
    fun getAdUnitForName(name: String): MaxAdUnit? {
        return maxController.maxPlatform.getInterstitialAdUnitForName(name)
    }

    /* return interstitial ad name for ad unit id */
    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getInterstitialNameForAdUnitId(adUnitId)
    }

    /* create interstitial ad unit */
    private fun createAdUnit(name: String, adUnitId: String?): MaxAdUnit? {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: createInterstitialAdUnit: name - $name adUnitId - $adUnitId"
        )
        var adType: Int
        var adUnitFormat: String
        // Rules: the name must pass isValidString and be one of the two known placements, and the
        // ad unit id must pass isValidString. Any other case returns null. INTERSTITIAL gets
        // adType 1 with format "interstitial", and RV_BACKFILL gets adType 3 with format "w2e".
        if (!AdmonAdUtils.isValidString(name)) {
            return null
        }
        if (name == "INTERSTITIAL") {
            adType = 1
            adUnitFormat = "interstitial"
        } else if (name == "RV_BACKFILL") {
            adType = 3
            adUnitFormat = "w2e"
        } else {
            return null
        }
        if (!AdmonAdUtils.isValidString(
                adUnitId
            )
        ) return null
        return MaxAdUnit(name, 1, adType, adUnitId!!, adUnitFormat)
    }

    /** update name to interstitial ad unit map */
    fun updateNameToAdUnitMap(name: String, adUnit: MaxAdUnit?) {
        // Every change made to a unit in this class is stored back through this call.
        maxController.maxPlatform.updateInterstitialNameToAdUnitMap(name, adUnit)
    }

    /** update ad unit id to name map */
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnitId, name)
    }

    /** create interstitial ad object */
    private fun createAdObject(adUnit: MaxAdUnit?) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: createInterstitialAdObj: adUnit - $adUnit"
        )
        // Nothing is created for a null unit, so initialize only reaches this with a registered
        // unit.
        if (adUnit == null) {
            return
        }
        maxController.maxPlatform.interstitialCreateAdObj(adUnit)
    }

    fun getNameToAdUnitMap(): HashMap<String, MaxAdUnit> {
        // Exposes the platform's name-to-unit map directly.
        return maxController.maxPlatform.getInterstitialNameToAdUnitMap()
    }

    //========================================================//
    //=================== Getters Methods ====================//
    //========================================================//
    fun isPlacementPlaying(): Boolean {
        // True while a show is running (see placementPlaying).
        return placementPlaying
    }
}
