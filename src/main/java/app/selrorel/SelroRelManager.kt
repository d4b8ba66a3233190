/*
 * Routes app lifecycle and game events to an audio ad controller and reports audio ad counters
 * through the shared mediation config. initialize must run first. It does nothing unless the
 * feature flag is on, and only then sets isInitialized. Until that happens, and while the
 * controller reports the user ineligible, every event handler returns early. Screen and word
 * events pull integer UI variants out of JSON before passing them on, while the tracking methods
 * differ only in which counter fields they fill.
 */
package app.selrorel

import admon.mediation.AdmonMediation
import ads.audio.AudioController
import app.audio3.DrasaNoData
import app.util2.Logger2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

class SelroRelManager {
    /**
     * Set only after initialize runs with the feature enabled; every event handler checks it
     * first.
     */
    var isInitialized = false
    /**
     * Created in initialize; onAppPause dereferences it with !!, relying on isInitialized becoming
     * true only after this is assigned.
     */
    var drasaNoData: DrasaNoData? = null
    val audioController: AudioController = AudioController()

    /**
     * Sends an ad_tracking_audio counter with the second value fixed to "audio" and the five
     * arguments passed through in order.
     */
    fun trackAd(
        c: String,
        o: String,
        f: String,
        g: String,
        s: String,
    ) {
        AdmonMediation.instance.admonConfig.trackCounter(
            "ad_tracking_audio",
            "audio",
            c,
            o,
            f,
            g,
            s,
        )
    }

    /**
     * Builds the fourth counter value as screen@puzzle from current application data, e.g. screen
     * "main" and puzzle "12" give "main@12", and sends an empty last value.
     */
    fun trackAdWithNetwork(
        network: String,
        c: String,
        f: String,
    ) {
        AdmonMediation.instance.run {
            admonConfig.trackCounter(
                "ad_tracking_audio",
                "audio",
                c,
                applicationData.screen + "@" + applicationData.puzzle,
                f,
                network,
                ""
            )
        }
    }

    /**
     * Same as the five-argument trackAd but lets the caller choose the second counter value
     * instead of "audio".
     */
    fun trackAd(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String,
    ) {
        AdmonMediation.instance.run {
            admonConfig.trackCounter(
                "ad_tracking_audio",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }
    }

    /**
     * Like the three-argument overload but forwards s as the last counter value instead of an
     * empty string.
     */
    fun trackAdWithNetwork(
        network: String,
        c: String,
        f: String,
        s: String,
    ) {
        AdmonMediation.instance.run {
            admonConfig.trackCounter(
                "ad_tracking_audio",
                "audio",
                c,
                applicationData.screen + "@" + applicationData.puzzle,
                f,
                network,
                s
            )
        }
    }

    fun getSessionData(data: JsonObject): JsonObject {
        return audioController.getSessionData(data)
    }

    /**
     * With the flag off, the manager stays uninitialized, so all later events are ignored; the
     * controller receives the VIP flag before isInitialized is set.
     */
    fun initialize(isVip: Boolean) {
        if (!AdmonMediation.instance.admonConfig.featureSelroRelEnabled()) {
            return
        }
        drasaNoData = DrasaNoData()
        // Initialize the audio ads controller system
        audioController.initialize(isVip)
        isInitialized = true
    }

    fun onAppPause() {
        if (!isInitialized || !audioController.selroRelEligibility) {
            return
        }
        // Saves data first, then reports the activity as inactive to the controller.
        drasaNoData!!.saveData()
        audioController.handleActivityState(false)
    }

    fun onAppResume() {
        if (!isInitialized || !audioController.selroRelEligibility) {
            return
        }
        audioController.handleActivityState(true)
    }

    /**
     * Resets the controller's parameters at most once, on the first configured trigger entry whose
     * contains check accepts the current screen name.
     */
    fun onPuzzleClear() {
        if (!isInitialized || !audioController.selroRelEligibility) {
            return
        }
        val screenName = AdmonMediation.instance.applicationData.screen
        val screens = AdmonMediation.instance.admonConfig.audioTriggerScreens
        for (screenConfig in screens) {
            if (screenConfig.contains(screenName)) {
                audioController.resetSelroRelParams()
                break
            }
        }
    }

    fun onScreenChange(data: JsonObject) {
        if (!isInitialized || !audioController.selroRelEligibility) {
            return
        }
        try {
            // A present value that is null or not an integer falls back to -1, which sets it apart
            // from the missing-key default of 0; a nested object or array throws and is caught
            // below.
            val screenEndUserInterfaceType = if (data.containsKey("gridCellOverlapClearedUiVariant")) {
                data["gridCellOverlapClearedUiVariant"]
                    ?.jsonPrimitive
                    ?.intOrNull
                    ?: -1
            } else {
                // Defaults to 0 when the parameter is missing
                0
            }
            // Unlike the screen variant, a missing key and an unparsable value both end up as -1
            // here.
            val wordScreenEndUserInterfaceType =
                if (data.containsKey("gridCellOverlapClearedUiVariantOnWords")) {
                    data["gridCellOverlapClearedUiVariantOnWords"]
                        ?.jsonPrimitive
                        ?.intOrNull
                        ?: -1
                } else {
                    // Defaults to -1 when the parameter is missing
                    -1
                }
            audioController.onScreenChange(screenEndUserInterfaceType, wordScreenEndUserInterfaceType)
        } catch (e: Exception) {
            Logger2.e("Audio:", "Could not parse data on screen change", e)
        }
    }

    fun onWordClear(data: JsonObject) {
        if (!isInitialized || !audioController.selroRelEligibility) {
            return
        }
        try {
            // Same parsing rule as the word variant in onScreenChange: a missing, null or
            // non-integer value gives -1.
            val wordScreenEndUserInterfaceType =
                if (data.containsKey("gridCellOverlapClearedUiVariantOnWords")) {
                    data["gridCellOverlapClearedUiVariantOnWords"]
                        ?.jsonPrimitive
                        ?.intOrNull
                        ?: -1
                } else {
                    // Defaults to -1 when the parameter is missing
                    -1
                }
            audioController.onWordClear(wordScreenEndUserInterfaceType)
        } catch (e: Exception) {
            Logger2.e("Audio:", "Could not parse data on word clear", e)
        }
    }

    /**
     * Forwards the cancel only when initialized and eligible; otherwise it is dropped.
     */
    fun setIsAudioAdCanceledByUser() {
        if (!isInitialized || !audioController.selroRelEligibility) {
            return
        }
        audioController.setIsAudioAdCanceledByUser()
    }

    /**
     * Sends an audio_ilrd counter where placementId fills the slot other trackers use for "audio",
     * the fifth value is network@screen@puzzle, and cpm is sent as text, e.g. 1.5 becomes "1.5".
     */
    fun trackILRDWithNetwork(
        networkName: String,
        placementId: String,
        o: String,
        g: String,
        cpm: Double,
    ) {
        AdmonMediation.instance.run {
            admonConfig.trackCounter(
                "audio_ilrd",
                placementId,
                "audio",
                o,
                networkName + "@" + applicationData.screen + "@" + applicationData.puzzle,
                g,
                "" + cpm
            )
        }
    }

}
