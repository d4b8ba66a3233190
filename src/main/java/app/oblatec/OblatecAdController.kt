/*
 * Connects one audio ad network to the AudioController's platform: it holds eligibility, variant
 * and consent state, decides when to initialize, and forwards show, destroy, close, pause and
 * resume requests. The platform reports back through the on* methods, which update state, notify
 * AudioController and send tracking events through AdmonMediation. Consent should be recorded with
 * updateConsentStatus before updateOblatecAdsEligibility, since initialize calls the platform only
 * once consent has been recorded. The initialized flag turns true only in
 * onInitializationFinished, and until then showAd, destroyAd, forceCloseAd, isAdAvailable,
 * updateUiVariant and handleActivityState do nothing.
 */
package app.oblatec

import admon.mediation.AdmonMediation
import ads.audio.AudioController
import app.util2.AdmonAdUtils
import app.util2.DeviceMemory
import app.util2.GameSpecificConfig
import app.util2.Logger2

class OblatecAdController(private val audioController: AudioController) {
    /**
     * Sent to oblatecInitialize, and to oblatecUpdateVariant once initialized; set by
     * updateOblatecAdsEligibility before init and by updateUiVariant after it.
     */
    var variant = 0
    var adsEnabled = false
    /**
     * Set by showAd so that onShow can report the time elapsed since the show request.
     */
    private var showTimestamp: Long = 0
    var initialized = false

    //oblatec consent
    private var consentGranted = false
    /**
     * Set only by updateConsentStatus; while false, initialize never calls the platform and
     * eligibility updates forward no consent.
     */
    private var consentReceived = false
    fun updateOblatecAdsEligibility(eligible: Boolean, variantN: Int) {
        adsEnabled = eligible
        variant = variantN
        if (adsEnabled) {
            // When eligible and consent was recorded, the stored choice is replayed to the
            // platform, and grantConsent or revokeConsent then tries initialize; with no recorded
            // consent nothing is sent.
            if (consentReceived && consentGranted) {
                grantConsent()
            } else if (consentReceived) {
                revokeConsent()
            }
        } else {
            // Clearing initialized makes the show, availability, destroy and pause/resume calls
            // no-ops until onInitializationFinished fires again.
            initialized = false
        }
    }

    fun grantConsent() {
        // The consent is forwarded even when ads are disabled; initialization is only attempted
        // when enabled and not yet initialized.
        audioController.audioPlatform.oblatecGrantConsent()
        if (adsEnabled && !initialized) initialize()
    }

    fun revokeConsent() {
        audioController.audioPlatform.oblatecRevokeConsent()
        if (adsEnabled && !initialized) initialize()
    }

    fun updateUiVariant(variant: Int) {
        // Before init, a new variant is dropped here. initialize sends the variant set through
        // updateOblatecAdsEligibility.
        if (!initialized) return
        if (this.variant != variant) {
            this.variant = variant
            audioController.audioPlatform.oblatecUpdateVariant(this.variant)
        }
    }

    fun initialize() {
        Logger2
            .d("Audio:", "Oblatec: Oblatec initialize call: $adsEnabled $initialized")
        // initialized is not set here, so each call made before onInitializationFinished arrives
        // sends another oblatecInitialize request.
        if (adsEnabled && !initialized) {
            // An invalid app key stops initialization silently, with no tracking event.
            if (!AdmonAdUtils.isValidString(GameSpecificConfig.oblatecAppKey())
            ) return
            if (consentReceived) {
                audioController.audioPlatform.oblatecInitialize(
                    GameSpecificConfig.oblatecAppKey(), variant
                )
            }
        }
    }

    fun destroyAd(disabledFromRc: Boolean) {
        if (initialized) {
            val result = audioController.audioPlatform.oblatecDestroyAd(disabledFromRc)
            Logger2.d("Audio:", "Oblatec: destroyAd; $result")
            // ad_destroy is tracked only when the platform returns true from oblatecDestroyAd.
            if (result) {
                AdmonMediation.Companion.getInstance().drasaNo
                    .trackAdWithNetwork("oblatec", "ad_destroy", "")
            }
        }
    }

    fun forceCloseAd() {
        if (initialized) {
            Logger2.d("Audio:", "Oblatec: forceCloseAd")
            audioController.audioPlatform.oblatecForceCloseAd()
        }
    }

    fun onShowFailed() {
        Logger2.d("Audio:", "Oblatec: onShowFailed")
        audioController.handleViewFail(0, "oblatec", "normal", true)
    }

    fun showAd() {
        if (initialized) {
            Logger2.d("Audio:", "Oblatec: showAd")
            AdmonMediation.Companion.getInstance().drasaNo.trackAdWithNetwork(
                "oblatec", "view_request", ""
            )
            // Stored before oblatecShow, so the timestamp comes before any onShow callback that
            // the show triggers.
            showTimestamp = AdmonAdUtils.getCurrentTimestamp()
            audioController.audioPlatform.oblatecShow()
            audioController.handleViewFail(10, "oblatec", "normal", true)
        }
    }

    fun isAdAvailable(): Boolean {
        if (initialized) {
            val ready = audioController.audioPlatform.oblatecAdAvailable()
            Logger2.d("Audio:", "Oblatec: isAdAvailable: $ready")
            return ready
        }
        return false
    }

    private var availabilityCpm = 0.0
    fun onAvailabilityChanged(available: Boolean, expectedCpm: Double) {
        Logger2
            .d("Audio:", "Oblatec: onAvailabilityChanged $available $expectedCpm")
        // Cached first because getExpectedCpm, called just below, returns this value when the
        // mediation switch is 1.
        availabilityCpm = expectedCpm
        val volume = DeviceMemory.deviceVolumePercentage
        AdmonMediation.Companion.getInstance().drasaNo.trackAdWithNetwork(
            "oblatec", "load", "", getExpectedCpm().toString()
        )
        AdmonMediation.Companion.getInstance().drasaNo.trackAdWithNetwork(
            "oblatec",
            if (available) "load_status" else "load_fail",
            if (available) "success" else "fail",
            volume.toString()
        )
        // Listeners are told on every availability change, whether the ad became available or not;
        // the ?. skips this when no listener is set.
        AdmonMediation.Companion.getInstance().drasaNoListeners?.onAudioAdLoaded()
    }

    fun onInitializationFinished() {
        Logger2.d("Audio:", "Oblatec: Oblatec initialized successfully")
        initialized = true
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "init_callback", "success")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "request", "")
    }

    fun onClose() {
        Logger2.d("Audio:", "Oblatec: onClose")
        audioController.afterAudioAdClose()
        audioController.setPlacementNamePlaying("")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "close", "success")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "request", "")
        AdmonMediation.Companion.getInstance().featureController.soundTracking
            .sendTracking("audio", "end")
    }

    fun onInitializationFailed(errorCode: Int, errorMessage: String) {
        Logger2
            .d("Audio:", "Oblatec: Oblatec initialized failed $errorCode $errorMessage")
        // Leaving initialized false lets a later initialize call request initialization again.
        initialized = false
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "init_callback", "fail")
    }

    fun onImpression(placementId: String, adType: String, sessionId: String, value: Double) {
        Logger2
            .d("Audio:", "Oblatec: onImpression $adType $placementId $value $sessionId")
        audioController.onAudioImpressionReceived(
            "oblatec",
            placementId,
            adType,
            sessionId,
            value
        )
    }

    fun onShow() {
        Logger2.d("Audio:", "Oblatec: onShow")
        audioController.afterAudioAdView()
        audioController.setPlacementNamePlaying("oblatec")
        // Elapsed time since showAd, as a string: showTimestamp 1000 and a current timestamp of
        // 1450 give "450"; before any showAd it is measured from 0.
        val eCPM = "" + (AdmonAdUtils.getCurrentTimestamp() - showTimestamp)
        AdmonMediation.Companion.getInstance().drasaNo.trackAdWithNetwork(
            "oblatec", "view", "", eCPM
        )
        AdmonMediation.Companion.getInstance().featureController.soundTracking
            .sendTracking("audio", "start")
    }

    fun onReward() {
        Logger2.d("Audio:", "Oblatec: onReward")
    }

    fun onClick() {
        Logger2.d("Audio:", "Oblatec: onClick")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "click", "")
    }

    fun onRewardedPopupAppear() {
        Logger2.d("Audio:", "Oblatec: onRewardedPopupAppear")
    }

    fun onPause() {
        Logger2.d("Audio:", "Oblatec: onPause")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "pause", "")
    }

    fun onMute(muted: Boolean) {
        Logger2.d("Audio:", "Oblatec: onMute")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "mute", muted.toString())
    }

    fun onRewardedPopupClosed() {
        Logger2.d("Audio:", "Oblatec: onRewardedPopupClosed")
    }

    fun onResume() {
        Logger2.d("Audio:", "Oblatec: onResume")
        AdmonMediation.Companion.getInstance().drasaNo
            .trackAdWithNetwork("oblatec", "resume", "")
    }

    fun updateConsentStatus(consentStatus: Boolean) {
        // Only records the choice; nothing reaches the platform until updateOblatecAdsEligibility,
        // grantConsent or revokeConsent runs.
        consentReceived = true
        consentGranted = consentStatus
    }

    fun handleActivityState(isActivityResumed: Boolean) {
        Logger2
            .d("Audio:", "Oblatec: handleActivityState: $isActivityResumed $initialized")
        // Activity changes before initialization are dropped, not queued, so the platform gets no
        // pause or resume for them.
        if (!initialized) return

        if (isActivityResumed) audioController.audioPlatform.oblatecResumeAd() else audioController.audioPlatform.oblatecPauseAd()
    }

    fun getExpectedCpm(): Double {
        val sumN = audioController.audioFeatureController.audioMediatedLayer.getImpsCountForOblatec()
        // Average revenue from the historical client, scaled by 1000 and then by the network's CPM
        // multiplier.
        var averageCpm =
            AdmonMediation.Companion.getInstance().featureController.historicalClient
                .getAverageRevenueOfLastNImpressions(6, sumN) * 1000
        averageCpm = averageCpm * audioController.audioFeatureController.audioMediatedLayer.getOblatecCPMMultiplier()
        // Example: an average of 0.002 becomes 2.0 after the ×1000 and 3.0 with a multiplier of
        // 1.5; with the switch at 1 the cached availabilityCpm is returned instead and this
        // product is unused.
        val network = if (audioController.audioFeatureController.audioMediatedLayer.getMediationLogicSwitch() == 1) availabilityCpm else averageCpm
        return network
    }
}
