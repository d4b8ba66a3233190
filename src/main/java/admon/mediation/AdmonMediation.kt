/*
 * Coordinates the app's ad and session components behind one lazily created singleton. initialize
 * stores the AppConfig, records two launch events and starts the subcomponents once. Later
 * lifecycle and action calls fan out to applicationData, featureController, mediation and drasaNo.
 * onAction parses a JSON string and routes it by its "action" field. Lifecycle and action entry
 * points do nothing until isInitialized is true, which initialize sets only as its final step.
 */
package admon.mediation

import admon.health.AdmonIntegrationStatus
import app.ads.listener.AdEventListener
import app.ads.listener.AudioAdListener
import app.ads.listener.RewardDataListener
import app.audio3.ApplicationData
import app.selrorel.SelroRelManager
import app.mediation.bridge.MediationManager
import app.uid.FeatureController
import app.util2.AdmonAdUtils
import app.util2.Logger2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AdmonMediation private constructor() {
    val utilPlatform = UtilPlatformFactory.getUtilPlatform()
    /**
     * Assigned only in initialize, and the private helpers that read it run only after that
     * assignment; reading it any earlier throws.
     */
    lateinit var admonConfig: AppConfig
    var mediation: MediationManager = MediationManager()
    var drasaNo = SelroRelManager()
    var featureController = FeatureController()
    var applicationData = ApplicationData()
    var mediationListeners: AdEventListener? = null
    var featureListeners: RewardDataListener? = null
    var drasaNoListeners: AudioAdListener? = null
    /**
     * Blocks a second initialize and makes onAction, onAppPause and onAppResume return early until
     * initialization has finished.
     */
    var isInitialized = false
    var isHealthTrackingEnabled = false

    private fun getSessionDataString(): String {
        // Starts from an empty JSON object, passes drasaNo's result into featureController, and
        // returns the final object as a JSON string.
        val sessionData = drasaNo.getSessionData(buildJsonObject { })
        return featureController.getSessionData(sessionData).toString()
    }

    private fun updateHealthTrackingFlag() {
        // Turns the flag on only when the variant equals exactly 1; nothing in this class ever
        // turns it back off.
        if (admonConfig.getExperimentVariant("admon_health_tracking") == 1) {
            isHealthTrackingEnabled = true
        }
    }

    private fun applyAmazonSettings() {
        if (admonConfig.amazonBuild()) {
            applicationData.setClientId(2)
        }
    }

    fun initialize(config: AppConfig) {
        if (isInitialized) return

        Logger2.d("AdmonMediation:", "initialize: hasConsent - ${config.hasConsent()}")
        admonConfig = config
        AdmonIntegrationStatus.checkConfigIntegrationStatus()
        AdmonIntegrationStatus.checkListenerIntegrationStatus()

        updateHealthTrackingFlag()
        // applicationData must be initialized first, because both launch events read its daily
        // session counts and its last ad view.
        applicationData.initialize()
        mediation.trackAd(
            adName = "",
            eventName = "hard_launch",
            notes = applicationData.getFirstSessionOfTheDay().toString(),
            duration = "",
            mode = "",
            variant = applicationData.getSessionNumOfTheDay().toString()
        )
        // A last view time of 0 is sent as "-1"; otherwise the duration is current minus last, so
        // 1000 and 400 give "600".
        mediation.trackAd(
            adName = applicationData.getLastAdViewName(),
            eventName = "game_return",
            notes = "",
            duration = if (applicationData.getLastAdViewTime() == 0L) "-1" else
                (AdmonAdUtils.getCurrentTimestamp() - applicationData.getLastAdViewTime()).toString(),
            mode = "hard_launch",
            variant = ""
        )
        featureController.initialize()
        applyAmazonSettings()
        // Both components get the consent value held in the stored config at this moment.
        mediation.initialize(admonConfig.hasConsent())
        drasaNo.initialize(admonConfig.hasConsent())

        Logger2.d("AdmonMediation:", "initialize: SDK Initialized")
        // The callback runs while isInitialized is still false, so any onAction, onAppPause or
        // onAppResume call made from inside it returns early.
        mediationListeners?.onInitialized(getSessionDataString()) // Notify the mediation listener that initialization is complete
        isInitialized = true
    }

    fun onAction(actionData: String) {
        if (!isInitialized) return
        try {
            // Input that is not valid JSON, is not an object, or has a non-primitive "action"
            // throws here and ends up in the catch below.
            val parsedData = Json.parseToJsonElement(actionData) //Parse the actionData string to JSON
            val json: JsonObject = parsedData.jsonObject //Convert parsedData to a JsonObject
            //Get the action from parsedData and if not present set its default value to "default"
            val action = json["action"]?.jsonPrimitive?.contentOrNull ?: "default"
            // A missing or JSON-null "action" becomes "default", so it lands in the "default"
            // branch, the same as a literal "default".
            when (action) {
                "onPurchase" -> featureController.onPurchase(json)
                "rewardedVideoCoinGranted" -> applicationData.onRewardedVideoCoinGranted(json)
                "rewardedVideoCapHit" -> applicationData.onRewardedVideoCapHit()
                "rewardedVideoCapReset" -> applicationData.onRewardedVideoCapReset()
                "adOpportunity" -> featureController.onAdOpportunity(json)
                "onPopupDismissed" -> featureController.onPopupDismissed(json)
                "onPuzzleClear" -> {
                    // A puzzle clear is the one action that reaches all four components, with
                    // applicationData updated first.
                    applicationData.onPuzzleClear(json)
                    featureController.onPuzzleClear(json)
                    mediation.onPuzzleClear()
                    drasaNo.onPuzzleClear()

                }
                "onWordClear" -> drasaNo.onWordClear(json)
                "onRuntimeUpdated" -> featureController.onRuntimeUpdated()
                "onScreenChange" -> {
                    applicationData.onScreenChange(json)
                    drasaNo.onScreenChange(json)
                }
                "default" -> Logger2.e("AdmonMediation:", "Could not parse action")
                else -> Logger2.e("AdmonMediation:", "Invalid action passed in onAction")
            }
        } catch (ex: Exception) {
            // Every parse failure is logged together with the raw input and then dropped; nothing
            // is passed back to the caller.
            Logger2.e("AdmonMediation:", "onAction: Could not parse JSON for action - $actionData", ex)
        }
    }

    fun onAppPause() {
        Logger2.d("AdmonMediation:", "onAppPause")
        // The pause is logged even before initialization, but no component is touched until then.
        if (!isInitialized) return
        applicationData.onAppPause()
        featureController.onAppPause()
        mediation.onAppPause()
        drasaNo.onAppPause()
    }

    fun onAppResume(fromPause: Boolean) {
        Logger2.d( "AdmonMediation:", "onAppResume")
        if (!isInitialized) return
        // Only a resume that follows a pause restores featureController and applicationData;
        // drasaNo and mediation resume on every call.
        if (fromPause) {
            featureController.onAppResume()
            applicationData.onAppResume()
        }
        drasaNo.onAppResume()
        mediation.onAppResume()
        // Uses the same duration rule as the hard_launch game_return event in initialize, but
        // marks this one as soft_launch.
        mediation.trackAd(
            adName = applicationData.getLastAdViewName(),
            eventName = "game_return",
            notes = "",
            duration = if (applicationData.getLastAdViewTime() == 0L) "-1" else (AdmonAdUtils.getCurrentTimestamp() - applicationData.getLastAdViewTime()).toString(),
            mode = "soft_launch",
            variant = ""
        )
    }

    /**
     * All three listeners are replaced together, so passing null for one of them clears it.
     */
    fun setCallbacks(
        adEventListener: AdEventListener?,
        rewardDataListener: RewardDataListener?,
        audioAdListener: AudioAdListener?
    ) {
        mediationListeners = adEventListener
        featureListeners = rewardDataListener
        drasaNoListeners = audioAdListener
    }

    /**
     * These setters forward their values at any time, without checking isInitialized.
     */
    fun setScreenAfterAppPause(screen: String) {
        mediation.mediationData.setScreenAfterAppPause(screen)
    }

    fun setPuzzleNum(puzzle: Int) {
        applicationData.setPuzzle(puzzle)
    }

    fun setPuzzleClearThresholdStatus(isPuzzleClearThresholdMet: Boolean) {
        applicationData.setPuzzleClearThresholdStatus(isPuzzleClearThresholdMet)
    }

    companion object {
        /**
         * Renaming the property's getter keeps it from clashing with the explicit getInstance()
         * function on the JVM.
         */
        @get:JvmName("instanceValue")
        val instance: AdmonMediation by lazy { AdmonMediation() }

        @JvmStatic
        fun getInstance(): AdmonMediation = instance
    }
}
