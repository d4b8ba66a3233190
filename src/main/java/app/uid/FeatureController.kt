/*
 * Routes ad, app and purchase events from the mediation layer to a set of feature objects that
 * this controller creates and owns. Most event methods hand work to historicalClient through
 * TaskScheduler.executeTask, whose error callback only logs, while ForceCloseFeature and
 * CoreFeature calls run directly on the caller. initialize sets up historicalClient only when
 * SessionConfig reports itself initialized, and four features only when their config flag is on.
 * onAdOpportunity reads the ad type from JSON, updates per-unit and app-wide request counters and
 * reports a game_view_request.
 */
package app.uid

import admon.mediation.AdmonMediation
import admon.mediation.FeaturePlatformFactory

import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.TaskScheduler

import analytics3.HistoricClient

import ads.AdTrackingState

import feature.forceclose.ForceCloseFeature

import app.velnorio.VelnoRioFeature

import soundtracking.SoundTrackingFeature

import feature.uid.UidIntegration

import sessiondata.SessionDataFeature

import session.SessionHandler

import core.CoreFeature

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

class FeatureController {

    val featurePlatform = FeaturePlatformFactory.getFeaturePlatform()
    private val adEvents = ForceCloseFeature()
    val historicalClient = HistoricClient()
    val velnoRioInit = VelnoRioFeature()
    val soundTracking = SoundTrackingFeature()
    /**
     * The JvmName annotation makes the getter visible to Java as getUIDIntegration.
     */
    @get:JvmName("getUIDIntegration")
    val uidIntegration = UidIntegration()
    private val sessionData = SessionDataFeature()
    private val sessionHandler = SessionHandler()
    private val core = CoreFeature()

    fun getGrantApprovedData(): JsonObject {
        // An empty JsonObject is passed as the default, so core decides the whole content of the
        // result.
        val default = buildJsonObject { }
        return core.getGrantApprovedData(default)
    }
    // Session data passes through every feature in turn, each one adding its own part.
    fun getSessionData(data: JsonObject) = core.getSessionData(sessionHandler.getSessionData(sessionData.getSessionData(data)))
    fun getReducedRewardedVideo() = core.getReducedRewardedVideo()
    internal fun getRvCaching() = core.getRvCaching()
    /**
     * The session-data, session-handler and core features are initialized unconditionally and
     * last. The historical client and the flag-gated features may be left uninitialized, yet the
     * event methods below still call them.
     */
    fun initialize() {
        Logger2.d("Feature:", "FeatureController: initialize")
        val sessionConfig = SessionConfig()
        if (sessionConfig.isInitialized) {
            historicalClient.initialize(sessionConfig.database, sessionConfig.primitiveSettings)
        }
        if (AdmonMediation.instance.admonConfig.featureForceClose()) {
            adEvents.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureVelnoRioInit()) {
            velnoRioInit.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureSoundTracking()) {
            soundTracking.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureUIDIntegration()) {
            uidIntegration.initialize()
        }
        sessionData.initialize()
        sessionHandler.initialize()
        core.initialize()
    }
    fun onAdClicked(adUnit: AdTrackingState, position: Int) {
        // Only the history update goes through the scheduler. A failure there is logged, and the
        // force-close feature is still notified on the next line.
        TaskScheduler.executeTask({
            historicalClient.onAdClick(adUnit.mediationAdType, adUnit.interpretedAdType, position, adUnit.name)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdClicked", error)
        })
        adEvents.onAdClicked()
    }
    fun onAdDisplayed(adUnit: AdTrackingState) {
        // Both flags need mediationAdType 3. An interpretedAdType of 3 sets the first flag and 1
        // sets the second, so any other pair leaves both false.
        val isVideoInterstitial = adUnit.mediationAdType == 3 && adUnit.interpretedAdType == 3
        val isVideoAdType = adUnit.mediationAdType == 3 && adUnit.interpretedAdType == 1
        adEvents.onAdDisplayed(adUnit.interpretedAdType, adUnit.loadedNetwork, isVideoInterstitial, isVideoAdType)
    }
    fun onAdHidden() {
        TaskScheduler.executeTask({
            historicalClient.onAdHidden()
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdHidden", error)
        })
    }
    fun onAdLoadFailed(adUnitName: String) {
        TaskScheduler.executeTask({
            historicalClient.onAdLoadFailed(adUnitName)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdLoadFailed", error)
        })
    }
    fun onAdLoaded(adUnitName: String) {
        TaskScheduler.executeTask({
            historicalClient.onAdLoaded(adUnitName)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdLoaded", error)
        })
    }
    /**
     * Example: adType "REWARDED" with no coolDownStatus key gives inCoolDown false. The rewarded
     * placements are ["a","b"], and only "b" is loaded. Unit "a" has its counters bumped, and the
     * app-wide rewarded count goes, say, from 4 to 5. The call is trackAd("w2e",
     * "game_view_request", screen, "", "1", "5").
     */
    fun onAdOpportunity(data: JsonObject) {
        try {
            var gameViewRequestCount = 0
            val inCoolDown = data["coolDownStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            val adType = data["adType"]?.jsonPrimitive?.contentOrNull ?: ""
            // Any adType other than the two literal strings yields an empty placement list and an
            // empty adTypeValue.
            val adUnits: List<String> = if (adType == "INTERSTITIAL") {
                AdmonMediation.instance.mediation.mediationController!!.getInterstitialPlacementNames()
            } else if (adType == "REWARDED") {
                AdmonMediation.instance.mediation.mediationController!!.getRewardedVideoPlacementNames()
            } else {
                ArrayList()
            }
            val adTypeValue = if (adType == "INTERSTITIAL") {
                "interstitial"
            } else if (adType == "REWARDED") {
                "w2e"
            } else {
                ""
            }
            if (!AdmonAdUtils.isValidList(adUnits))
                return
            // The first placement name stands for the whole ad type. If no ad unit exists under
            // that name, the method returns without tracking anything.
            val adUnit = AdmonMediation.instance.mediation.mediationController!!.getAdUnitForName(adUnits[0])
                ?: return
            // Availability tracking for interstitials happens before the cool-down check, so it is
            // sent whether or not the cool-down is active.
            if (adType == "INTERSTITIAL") {
                sessionHandler.itAvailableTracking.sendTracking(adUnit, inCoolDown)
            }
            // Outside the cool-down the opportunity counts as a game view request and is tracked.
            if (!inCoolDown) {
                // Every placement of the type is counted, not just the first, so the reported
                // loaded count reflects the whole type.
                var totalLoadedAdUnitCount = 0
                for (name in adUnits) {
                    val au = AdmonMediation.instance.mediation.mediationController!!.getAdUnitForName(name)
                    if (au != null && au.loaded) {
                        totalLoadedAdUnitCount++
                    }
                }
                adUnit.incGameViewRequestCount()
                adUnit.setGameViewRequestTimeStamp()
                // The mutated unit is written back to the name map after its counter and timestamp
                // change.
                AdmonMediation.instance.mediation.mediationController!!.updateNameToAdUnitMap(adUnit)
                if (adType == "INTERSTITIAL") {
                    AdmonMediation.instance.applicationData.incInterstitialGameViewRequestCount()
                    // The app-wide count is read after its increment, so the reported value
                    // includes this request.
                    gameViewRequestCount = AdmonMediation.instance.applicationData.interstitialGameViewRequestCount
                } else if (adType == "REWARDED") {
                    AdmonMediation.instance.applicationData.incRewardedVideoGameViewRequestCount()
                    gameViewRequestCount = AdmonMediation.instance.applicationData.rewardedVideoGameViewRequestCount
                }
                AdmonMediation.instance.mediation.trackAd(adTypeValue, "game_view_request", AdmonMediation.instance.applicationData.screen, "", "$totalLoadedAdUnitCount", "$gameViewRequestCount")
            }
        } catch (e: Exception) {
            // The catch also covers the non-null assertions on mediationController, so a missing
            // controller is logged rather than thrown to the caller.
            Logger2.e("Mediation: Max:", "Could not parse data for puzzle clear in feature controller", e)
        }
    }
    fun onAdRequest(adUnitName: String) {
        TaskScheduler.executeTask({
            historicalClient.onAdRequest(adUnitName)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAdRequest", error)
        })
    }
    fun onAppPause() {
        TaskScheduler.executeTask({
            historicalClient.onAppPause()
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAppPause", error)
        })
    }
    fun onAppResume() {
        adEvents.onAppResume()
    }
    fun onAudioImpressionReceived(placementName: String, revenue: Double, placementIndex: Int) {
        TaskScheduler.executeTask({
            // Audio impressions have no AdTrackingState, so the fixed value 6 is passed as both
            // the mediation and the interpreted type.
            historicalClient.onImpressionReceived(placementName,6, 6, placementIndex, revenue)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onAudioImpressionReceived", error)
        })
    }
    fun onImpressionReceived(adUnit: AdTrackingState, revenue: Double, position: Int) {
        TaskScheduler.executeTask({
            historicalClient.onImpressionReceived(adUnit.name, adUnit.mediationAdType, adUnit.interpretedAdType, position, revenue)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onImpressionReceived", error)
        })
    }
    fun onPopupDismissed(data: JsonObject) {
        core.onPopupDismissed(data)
    }
    fun onPurchase(data: JsonObject) {
        try {
            // A missing or non-numeric purchaseAmount becomes 0.0, and a missing isSubscription
            // becomes false. Both are read before scheduling, so the task only receives plain
            // values.
            val purchaseAmount = data["purchaseAmount"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            val isSubscription = data["isSubscription"]?.jsonPrimitive?.booleanOrNull ?: false
            TaskScheduler.executeTask({
                historicalClient.updateUserPurchase(purchaseAmount, isSubscription)
            }, { error ->
                Logger2.e("Mediation: Max:", "FeatureController: Could not call onPurchase", error)
            })
        } catch (e: Exception) {
            Logger2.e("Mediation: Max:", "Could not parse data for purchase in feature controller", e)
        }
    }
    fun onPuzzleClear(data: JsonObject) {
        // The raw JSON is handed to the history client as is, while core is notified directly
        // after the task is handed off.
        TaskScheduler.executeTask({
            historicalClient.onPuzzleClear(data)
        }, { error ->
            Logger2.e("Mediation: Max:", "FeatureController: Could not call onPuzzleClear", error)
        })
        core.onPuzzleClear()
    }
    fun onRuntimeUpdated() {
        sessionData.onRuntimeUpdated()
    }
    fun onUserRewarded() {
        adEvents.onUserRewarded()
    }
}
