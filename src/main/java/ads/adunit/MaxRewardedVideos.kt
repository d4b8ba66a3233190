/*
 * Runs two rewarded-video placements, VIDEO_1 and VIDEO_2, on the Max platform: it builds a load
 * record per placement, loads it, shows it and reacts to the platform's callbacks. The records
 * live in a name-keyed map and an id-keyed map held by maxController.maxPlatform, and every change
 * to a record is written back with updateNameToAdUnitMap. updateAdUnit supplies ad unit ids,
 * initialize then creates the ad objects and starts loading, and show refuses until initialize has
 * finished. Most callbacks come as a Logic/Properties pair, and the grantApproved flag set on
 * reward is read and cleared when the ad closes. Failed loads retry with exponential backoff, and
 * a closed or failed display starts a fresh load.
 */
package ads.adunit

import admon.health.AdmonMediationHealth
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import ads.AdTrackingState
import ads.AdUnitController
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.TaskScheduler
import kotlin.math.min
import kotlin.math.pow

/**
 * Holds only two flags and the grant approval; all per-placement state is kept in the platform
 * maps reached through maxController.
 */
class MaxRewardedVideos(private var maxController: MaxController) : AdUnitController {
    /**
     * The order matters: initialize creates and loads VIDEO_1 before VIDEO_2.
     */
    private var placementNames = listOf("VIDEO_1","VIDEO_2")
    private var isInitialized = false
    /**
     * Set by show just before the platform is asked to play, and cleared by a failed show, a
     * display failure or a hidden callback.
     */
    var isPlacementPlaying = false
        private set
    /**
     * One flag for both placements: set by onUserRewardedLogic, read and reset by onAdHiddenLogic.
     */
    private var grantApproved = false

    /**
     * Each method that changes a record calls this afterwards, so the platform map holds the
     * latest state.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdLoadRecord?) {
        maxController.maxPlatform.updateVideoNameToAdUnitMap(name, adUnit)
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateVideoAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * A null record is ignored, so initialize can pass through whatever lookup or creation
     * returned.
     */
    fun createAdObj(adUnit: AdLoadRecord?) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: createRewardedVideoAdObj: adUnit - $adUnit")
        if (adUnit == null) return
        // create the rewarded ad with an ad unit identifier
        maxController.maxPlatform.videoCreateAdObj(adUnit)
    }

    /**
     * Accepts only the two known placement names with a usable id, for example ("VIDEO_1", id)
     * gives a record while ("VIDEO_3", id) or ("VIDEO_1", null) gives null.
     */
    fun createAdUnit(name: String, adUnitId: String?): AdLoadRecord? {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: createRewardedVideoAdUnit: name - $name adUnitId - $adUnitId")
        if (!AdmonAdUtils.isValidString(name))
            return null
        if (name != "VIDEO_1" && name != "VIDEO_2")
            return null
        if (!AdmonAdUtils.isValidString(adUnitId))
            return null
        return AdLoadRecord(name, 3,
                3, adUnitId!!, "w2e")
    }

    fun getAdUnitForName(name: String): AdLoadRecord? {
        return maxController.maxPlatform.getVideoAdUnitForName(name)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        return maxController.maxPlatform.getVideoAdUnitForAdUnitId(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getVideoNameForAdUnitId(adUnitId)
    }

    val nameToAdUnitMap: HashMap<String, AdLoadRecord>
                                get() = maxController.maxPlatform.getVideoNameToAdUnitMap()

    /// *****************----------------AdUnit interface API ---------------*****************

    override fun initialize() {
        // The integration check is reported before the enabled test, so it runs even when rewarded
        // video is turned off.
        AdmonMediationHealth.checkIntegration(
            "REWARDED",
            AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()
        )
        if (!AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()) {
            return
        }
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: initialize")
        for (name: String in placementNames) {
            // With the reduced-rewarded-video feature on, VIDEO_2 is never created or loaded,
            // which matches the early false from isAvailable and show.
            if (AdmonMediation.getInstance().featureController.getReducedRewardedVideo().isFeatureEnabled && name=="VIDEO_2")
                continue
            var adUnit: AdLoadRecord? = getAdUnitForName(name)
            if (adUnit == null) {
                Logger2.w("Mediation: Max:", "MaxRewardedVideos: adUnit not created till initialize")
                // A record should already exist from updateAdUnit; this fallback has no id, and
                // when it yields null a failed init is tracked and only this placement is skipped.
                adUnit = createAdUnit(name, null)
                if (adUnit == null) {
                    Logger2.w("Mediation: Max:", "MaxRewardedVideos: Rewarded video initialization skipped $name")
                    AdmonMediation.getInstance().mediation
                        .trackAd("w2e", "w2e_init", "", "fail", "", "")
                    continue
                }
                // A newly built record is registered in both maps before loading, because load
                // looks it up by name.
                updateNameToAdUnitMap(adUnit.name, adUnit)
                updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
            }
            createAdObj(adUnit)
            load(adUnit.name)
        }

        // Success is tracked after the loop whether or not a placement was skipped.
        AdmonMediation.getInstance().mediation
            .trackAd("w2e", "w2e_init", "", "success", "", "")
        AdmonMediationHealth.checkInitialization("REWARDED")
        // Set only at the end, so isAvailable and show stay false while initialize is still
        // running or if it returned early.
        isInitialized = true
    }

    override fun hide(): Boolean {
    return false
}

    override fun isAvailable(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: isAvailable: placement - $placementName")
        // Before initialize completes, no placement is reported as available.
        if (!isInitialized) {
            return false;
        }
        if (AdmonMediation.getInstance().featureController.getReducedRewardedVideo().isFeatureEnabled && placementName=="VIDEO_2")
            return false
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in isAvailable")
            return false
        }
        // Both the record's own loaded flag and the platform's readiness must agree before a
        // placement counts as available.
        return adUnit.loaded && (maxController.maxPlatform.videoIsReady(adUnit))
    }

    override fun load(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: load: placement - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in load $placementName")
            return false;
        }
        // Repeated calls while a request is pending, or after a fill, return true without sending
        // a second request.
        if (adUnit.loadInProgress) {
            Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video load already in progress");
            return true
        }
        if (adUnit.loaded) {
            Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video loaded already");
            return true;
        }
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Calling to load rewarded video");
        // The request is marked in progress before videoLoad runs, so any call that arrives
        // meanwhile takes the early return above.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()

        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.getInstance().featureController.uidIntegration.setUidTokenToNetworks()
        // If the platform refuses the request, the in-progress mark is undone so a later load can
        // try again.
        if (!maxController.maxPlatform.videoLoad(adUnit, maxController.maxAmazon.isRewardedVideoEligible)) {
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            return false
        }
        val adType = (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil.toString() + "@" + adUnit.cpmFloor.toString()
        // For example, id "abc" with requestCount 4 gives "abc@@@4".
        val value = adUnit.adUnitId + "@@@" + adUnit.requestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request", "${adUnit.getAdTimeSinceView()}", adType, value)
        return true;
    }


    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video clicked ${ad.placement}");
        AdmonMediation.getInstance().mediation.mediationController!!.onAdClicked(AdmonAdUtils.createAdmonAd(ad, "REWARDED"))
    }


    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video clicked property ${ad.placement}");
    }


    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view failed ${ad.placement}");
        AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd(ad, "REWARDED"), error)
    }


    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view failed property ${ad.placement}")
        // Clears the playing flag first, so it is reset even when no record matches the id.
        isPlacementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdLoadRecord?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in onAdDisplayedFailed");
            return
        }
        // The failed ad counts as spent: revenue, network and loaded are cleared so load below
        // does not return early.
        adUnit.revenue = 0.0;
        adUnit.loadedNetwork = ""
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        resetInterpretedAdType()
        // Reloads the placement named by the ad, or the record's own name when the ad carries no
        // valid placement.
        var name = ad.placement
        if (!AdmonAdUtils.isValidString(name)) {
            name  = adUnit.name;
        }
        load(name)
    }


    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view ${ad.adUnitId}")
        // With RV caching and its reload switch both on, showing any placement other than VIDEO_1
        // also reloads VIDEO_1; reload does nothing while VIDEO_1 is still loading.
        if (AdmonMediation.getInstance().featureController.getRvCaching().isFeatureEnabled() && AdmonMediation.getInstance().featureController.getRvCaching().getRvReloadSwitch() && ad.placement != "VIDEO_1") {
            reload("VIDEO_1");
        }
        AdmonMediation.getInstance().applicationData.setRewardedVideoView(true)
        AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayed(AdmonAdUtils.createAdmonAd(ad, "REWARDED"))
        val featureListeners = AdmonMediation.getInstance().featureListeners
        if (featureListeners!=null) {
            // Called only when feature listeners are registered, and passes the grant-approved
            // data as a string.
            featureListeners.ralbeNorData(AdmonMediation.getInstance().featureController.getGrantApprovedData().toString())
        }
        AdmonMediation.getInstance().mediation.mediationData.screenAfterAppPause = "RV"
    }

    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view property ${ad.adUnitId}")
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdLoadRecord?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in onAdDisplayed");
            return
        }
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: view placement name ${adUnit.name}");
        // A displayed ad is used up, so the record drops its loaded state and revenue here, before
        // the hide callback asks for a new load.
        adUnit.revenue = 0.0;
        adUnit.loadedNetwork = ""
        adUnit.incViewCount();
        adUnit.loaded = false
        // This timestamp is what getAdTimeSinceView measures from, and onAdHiddenLogic uses it to
        // decide the grant.
        adUnit.setViewTimeStamp();
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }


    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video hidden ${ad.placement}");
        var grant = false;
        val adUnit = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in onAdHidden");
            return;
        }
        val interval = adUnit.getAdTimeSinceView()
        val waterfallName = ad.waterfallName
        // grant the reward when it was approved and watched long enough, or watched past 15 s
        if ((grantApproved && interval >= 5) || (interval > 15) || (grantApproved && adUnit.mediationAdType == 1)) {
            // The payload is id@placement@waterfall@retryCount@gameViewRequestCount, with an empty
            // waterfall part when the ad has no waterfall name.
            val value_trackEvent_AdapterRewarded: String =
                adUnit.adUnitId + "@" + ad.placement + "@" + (if (waterfallName != null) waterfallName else "") +
                    "@" + adUnit.retryCount.toString() + "@" + adUnit.gameViewRequestCount.toString()
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "grant", "", ad.networkName, value_trackEvent_AdapterRewarded)
                grant = true;
        }
        // Cleared on every close, so one approval pays out at most once and never carries over
        // to a later ad. The flag is shared by both placements.
        grantApproved = false;
        // The completed event is tracked on every close, whether or not the reward was granted,
        // and it carries requestCount in place of retryCount.
        val value_trackEvent_AdapterRewardedVideoCompleted: String =
            adUnit.adUnitId + "@" + ad.placement + "@" + (if (waterfallName != null) waterfallName else "") +
                "@" + adUnit.requestCount.toString() + "@" + adUnit.gameViewRequestCount.toString()
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "video_completed", "", ad.networkName, value_trackEvent_AdapterRewardedVideoCompleted)
        AdmonMediation.getInstance().applicationData.setLastRewardedVideoCloseTime()
        // The grant decision is handed to the mediation controller along with the hide event.
        AdmonMediation.getInstance().mediation.mediationController!!.onAdHidden(AdmonAdUtils.createAdmonAd(ad, "REWARDED"), grant)
    }


    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video hidden property ${ad.placement}");
        // The playing flag and interpreted types are reset before the record lookup, so both
        // happen even when the record is missing.
        isPlacementPlaying = false
        resetInterpretedAdType()
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdLoadRecord?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in onAdHiddenProperties ${ad.placement}");
            return
        }
        var name = ad.placement
        if (!AdmonAdUtils.isValidString(name) ) {
            name  = adUnit.name
        }
        // The next load begins right after the ad closes, using the ad's placement or the record's
        // name when the placement is not valid.
        load(name)
    }


    fun onAdLoadFailed(adUnitId: String, error: String, retryReason: String?) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video load failed $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdLoadRecord?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in onAdLoadFailed")
            return
        } else {
            Logger2.d("Mediation: Max:", "MaxRewardedVideos: load fail placement name ${adUnit.name}")
            // The retry count is increased before the delay is computed, so the count after this
            // failure sets the wait.
            adUnit.incRetryCount()
            adUnit.loadInProgress = false
            adUnit.loaded = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            // exponential backoff, capped at 2^6 seconds
            val exponent = min(6.0, adUnit.retryCount.toDouble())
            // Delays run 2000 ms at retryCount 1 and 8000 ms at 3, and from 6 upward they stay at
            // 64000 ms.
            val delay = (2.0.pow(exponent) * 1000).toLong()
            TaskScheduler.scheduleTask(
                {
                    // The task reads retryCount when it runs and calls load by name, so the newest
                    // record in the map is used.
                    val value_trackEvent_AdapterError: String = adUnit.adUnitId + "@" + retryReason.toString()
                    AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "retry", adUnit.retryCount.toString(), "", value_trackEvent_AdapterError)
                    load(adUnit.name)
                }, delay, { e: Exception ->
                    Logger2.e("Mediation: Max:", "Could not schedule retrying load", e)
                })
        }
    }


    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video loaded ${ad.adUnitId}")
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdLoadRecord?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in onAdLoaded")
            return
        }
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: loaded placement name ${adUnit.name}")
        adUnit.loadInProgress = false
        // A successful load resets the retry count, so the next failure's backoff starts from the
        // beginning again.
        adUnit.resetRetryCount()
        // The record is marked loaded only when the platform also reports the ad ready; the
        // controller is told about the load either way.
        if (maxController.maxPlatform.videoIsReady(adUnit)) {
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.getInstance().mediation.mediationController!!.onAdLoaded(AdmonAdUtils.createAdmonAd(ad, "REWARDED"))
    }


    fun onUserRewardedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video rewarded ${ad.placement}")
        val adUnit = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit==null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onUserRewarded. AdUnitId - ${ad.adUnitId}")
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad video rewarded - " + adUnit.name)
        val waterfallName = ad.waterfallName
        val value_trackEvent_AdapterRewardApproved : String =  adUnit.adUnitId + "@" + ad.placement + "@" + (if (waterfallName != null) waterfallName else "") +
            "@" + adUnit.retryCount.toString() + "@" + adUnit.gameViewRequestCount.toString()
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "grant_approved", "", ad.networkName, value_trackEvent_AdapterRewardApproved)
        // Only sets the flag; the reward is actually granted or denied in onAdHiddenLogic when the
        // ad closes.
        grantApproved = true
    }


    fun onUserRewardedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video rewarded property ${ad.placement}")
    }


    override fun reload(placementName: String) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: reload - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in reload")
            return
        }
        // A reload is skipped while a request is pending; otherwise the lines below always run.
        if (adUnit.loadInProgress)
            return
            // The platform ad object is destroyed and created again, and loaded is cleared so load
            // sends a new request.
            maxController.maxPlatform.videoDestroy(adUnit)
            adUnit.revenue = 0.0
            adUnit.loaded = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            createAdObj(adUnit)
            load(placementName)
        }


    fun resetInterpretedAdType() {
        val nameToAdUnitMap = nameToAdUnitMap
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit != null) {
                // Every registered record goes back to interpreted type 3, whichever placement was
                // shown.
                adUnit.interpretedAdType = 3
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    fun setInterpretedAdType(placementName: String, adType: Int) {
        val adUnit = getAdUnitForName(placementName)
        // Unknown placements are ignored without logging.
        if (adUnit == null) return
        adUnit.interpretedAdType = adType
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun show(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: show: placement - $placementName")
        if (!isInitialized) {
            return false;
        }
        if (AdmonMediation.getInstance().featureController.getReducedRewardedVideo().isFeatureEnabled && placementName=="VIDEO_2")
            return false
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adUnit not present for rewarded video in load $placementName")
            return false
        }
        if (isAvailable(placementName)) {
            // The flag is raised before videoShow runs, so callbacks fired during the show already
            // see it.
            isPlacementPlaying = true
            if (maxController.maxPlatform.videoShow(adUnit)) {
                val value_trackEvent_AdapterRequest: String =
                    adUnit.adUnitId + "@@@" + adUnit.requestCount.toString() + "@" + adUnit.gameViewRequestCount.toString()
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "view_request", "", "", value_trackEvent_AdapterRequest)
                return true
            }
            isPlacementPlaying = false
            // If the platform does not start the show, the flag is cleared and a request failure
            // is tracked.
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        } else {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: ad is not ready to show ${placementName}")
        }
        return false
    }


    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled())
            return
        var adUnitId = ""
        // VIDEO_1 takes the first id and VIDEO_2 the second; with a shorter list the id stays
        // empty and is still passed on to createAdUnit.
        if (placementName == "VIDEO_1" && adUnitIds.size > 0) {
            adUnitId = adUnitIds[0]
        }
        else if (placementName == "VIDEO_2" && adUnitIds.size > 1) {
            adUnitId = adUnitIds[1]
        }
        AdmonMediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: updateAdUnit $adUnitId")
        val adUnit = createAdUnit(placementName, adUnitId)
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxRewardedVideos: Rewarded video could not assign ad unit Id")
            return
        }
        // The record is registered under both its name and its id, because callbacks find records
        // by id and the public methods find them by name.
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
     }
}
