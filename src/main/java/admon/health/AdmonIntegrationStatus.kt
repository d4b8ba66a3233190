/*
 * Prints an integration report to the log and warns about unset listener slots; it sends no
 * tracking events. checkConfigIntegrationStatus reads the shared admonConfig and walks it in fixed
 * sections: session config, mediation toggles, then one block per feature. Each switch in these
 * sections is rendered through logIntegrationStatus as INTEGRATED or NOT INTEGRATED. Some blocks
 * are printed only when AdmonAdUtils.isAndroid() is true. checkListenerIntegrationStatus tests
 * three listener slots on the mediation singleton independently, so any combination of its three
 * warnings can appear.
 */
package admon.health

import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import util.Logger2

object AdmonIntegrationStatus {

    /**
     * Turns a Boolean switch into one indented line; the four-space indent nests it under the
     * heading line logged just before it.
     */
    fun logIntegrationStatus(message: String, status: Boolean) {
        if (status) Logger2.d("", "    $message -> INTEGRATED")
        else Logger2.d("", "    $message -> NOT INTEGRATED")
    }

    fun checkConfigIntegrationStatus() {
        Logger2.d("", "------------------------------------------------")
        Logger2.d("", "---------- Ads SDK Integration Status ----------")
        Logger2.d("", "------------------------------------------------")
        // Fetched once and reused for every read below, so the whole report comes from this one
        // config reference.
        val config = AdmonMediation.getInstance().admonConfig

        Logger2.d("", "---------------- Session Config ----------------")
        Logger2.d("", "------------------------------------------------")
        // Plain values such as ids and timestamps go straight into string templates instead of
        // through logIntegrationStatus, so they print their raw value.
        Logger2.d("", "    Test Mode -> ${config.testMode()}")
        Logger2.d("", "    Has Consent -> ${config.hasConsent()}")
        Logger2.d("", "    Game Id -> ${config.gameId()}")
        Logger2.d("", "    Sync Id -> ${config.syncId()}")
        Logger2.d("", "    Tracking Id -> ${config.trackingId()}")
        Logger2.d("", "    User Hash Params -> ${config.userHashParams()}")
        Logger2.d("", "    Install TimeStamp -> ${config.installTimestamp()}")
        Logger2.d("", "    Purchase TimeStamp -> ${config.purchaseTimestamp()}")
        // Amazon Build is logged only on Android, while the other session values are logged on
        // every platform.
        if (AdmonAdUtils.isAndroid()) {
            Logger2.d("", "    Amazon Build -> ${config.amazonBuild()}")
        }

        Logger2.d("", "------------------------------------------------")
        Logger2.d("", "------------- Mediation Integration ------------")
        Logger2.d("", "------------------------------------------------")
        logIntegrationStatus("Mediation Banner", config.mediationBannerEnabled())
        logIntegrationStatus("Mediation Interstitial", config.mediationInterstitialEnabled())
        logIntegrationStatus("Mediation RewardedVideo", config.mediationRewardedVideoEnabled())
        logIntegrationStatus("Mediation AppOpen", config.mediationAppOpenEnabled())
        // Reported with the same wording as the other switches: true prints "Banner Placement on
        // Top -> INTEGRATED".
        logIntegrationStatus("Banner Placement on Top", config.mediationBannerPlacementAtTop())

        Logger2.d("", "------------------------------------------------")
        Logger2.d("", "-------------- Feature Integration -------------")
        Logger2.d("", "------------------------------------------------")
        // Each feature block is a heading line followed by its indented switch and, for some
        // features, the config values that belong with it.
        Logger2.d("", "Ad Surfacing Banner Feature")
        logIntegrationStatus("Feature Switch", config.featureWelriLiaBannerEnabled())

        Logger2.d("", "Ad Surfacing Interstitial Feature")
        logIntegrationStatus("Feature Switch", config.featureWelriLiaInterstitialEnabled())

        Logger2.d("", "Ad Surfacing Video Feature")
        logIntegrationStatus("Feature Switch", config.featureWelriLiaVideoEnabled())

        Logger2.d("", "App Open Ads Feature")
        logIntegrationStatus("Feature Switch", config.featureAppOpenEnabled())

        Logger2.d("", "Audio Ads Feature")
        logIntegrationStatus("Feature Switch", config.featureSelroRelEnabled())
        // The application id and EvtaVio UI config are logged only on Android. The audio screen
        // lists below are logged on every platform.
        if (AdmonAdUtils.isAndroid()) {
            Logger2.d("", "    Application Id -> ${config.applicationId()}")
            Logger2.d("", "    EvtaVio UI Config -> ${config.getEvtaVioUIConfig(-1)}")
        }
        // contentToString() prints the array elements, for example [a, b]; plain interpolation of
        // an array would print only its type and identity hash.
        Logger2.d("", "    Audio Trigger Screens -> ${config.getAudioTriggerScreens().contentToString()}")
        Logger2.d("", "    Audio Continue Screens -> ${config.getAudioContinueScreens().contentToString()}")
        Logger2.d("", "    Audio Discontinue Popups -> ${config.getAudioDiscontinuePopups().contentToString()}")

        // Off Android the whole DT Build block is skipped, including its heading and switch.
        if (AdmonAdUtils.isAndroid()) {
            Logger2.d("", "DT Build Feature")
            logIntegrationStatus("Feature Switch", config.featureDTBuildEnabled())
            Logger2.d("", "    DT Build -> ${config.dtBuild()}")
            Logger2.d("", "    DT Build Number -> ${config.dtBuildNumber()}")
        }

        Logger2.d("", "Early Cohort Feature")
        logIntegrationStatus("Feature Switch", config.featureEarlyCohortEnabled())

        // Off Android the Force Close heading and switch are both skipped.
        if (AdmonAdUtils.isAndroid()) {
            Logger2.d("", "Force Close Feature")
            logIntegrationStatus("Feature Switch", config.featureForceClose())
        }

        Logger2.d("", "IT Caching V3 Feature")
        logIntegrationStatus("Feature Switch", config.featureITCachingV3Enabled())
        // The country code is printed here and again under Limited AdTypes Init, so it appears
        // twice in the report.
        Logger2.d("", "    Country Code -> ${config.countryCode()}")

        Logger2.d("", "Limited AdTypes Init Feature")
        logIntegrationStatus("Feature Switch", config.featureVelnoRioInit())
        Logger2.d("", "    Country Code -> ${config.countryCode()}")

        Logger2.d("", "Multiple Banner Caching Feature")
        logIntegrationStatus("Feature Switch", config.featureMultipleBannerCachingEnabled())

        Logger2.d("", "Price Ceiling Banner Feature")
        logIntegrationStatus("Feature Switch", config.featurePriceCeilingBannerEnabled())

        Logger2.d("", "Reduced Rewarded Video Feature")
        logIntegrationStatus("Feature Switch", config.featureReducedRewardedVideoEnabled())

        Logger2.d("", "RV After Reward Feature")
        logIntegrationStatus("Feature Switch", config.featureRalbeNor())

        Logger2.d("", "RV Caching Feature")
        logIntegrationStatus("Feature Switch", config.featureRVCachingEnabled())

        Logger2.d("", "RV Payer CoolDown Feature")
        logIntegrationStatus("Feature Switch", config.featureFenviRelPayersEnabled())
        // The video limit is shown alongside the payer cooldown switch.
        Logger2.d("", "    Video Limit -> ${config.getVideoLimit()}")

        Logger2.d("", "Selective Init Feature")
        logIntegrationStatus("Feature Switch", config.featureIxteLinEnabled())

        Logger2.d("", "Sound Tracking Feature")
        logIntegrationStatus("Feature Switch", config.featureSoundTracking())

        Logger2.d("", "UID Feature")
        logIntegrationStatus("Feature Switch", config.featureUIDIntegration())
        Logger2.d("", "    User Email -> ${config.userEmail()}")

        // A closing divider marks the end of the report.
        Logger2.d("", "------------------------------------------------")
    }

    /**
     * Each null slot produces its own warning, and a set slot produces nothing, so an instance
     * with all three slots set logs nothing here.
     */
    fun checkListenerIntegrationStatus() {
        if (AdmonMediation.getInstance().mediationListeners == null) {
            Logger2.w("AdmonMediation:", "Mediation Callbacks not set - Use setCallbacks if required")
        }
        if (AdmonMediation.getInstance().featureListeners == null) {
            Logger2.w("AdmonMediation:", "Feature Callbacks not set - Use setCallbacks if required")
        }
        if (AdmonMediation.getInstance().drasaNoListeners == null) {
            Logger2.w("AdmonMediation:", "Audio Mediation Callbacks not set - Use setCallbacks if required")
        }
    }
}
