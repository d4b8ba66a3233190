/*
 * Connects an audio ad platform to the game's audio controller and tracking. The control methods
 * (init, availability, show, pause/resume, force close) send calls to
 * audioController.audioPlatform. Apart from init, each does nothing until initialized is true. The
 * on… callbacks update shared state (adAvailable, availableCpm, availabilityRequested,
 * impressionCount) and report each event through SessionConfig tracking. Call updateConsentStatus
 * before initialiseEvtaVioSDK, because consent is read only at init. isAdAvailable starts one
 * availability update, and only the completed, skipped and stopped callbacks allow the next one.
 */
package app.audio

import ads.audio.AudioController
import app.mediation.SessionConfig
import app.util2.AdUtils
import app.util2.DeviceMemory
import app.util2.GameSpecificConfig
import app.util2.Logger2

class EvtaVioAdapter(private val audioController: AudioController) {

    /**
     * Counts started playbacks since the last forced destroy, and goes back to zero when it
     * reaches audioController.getDestroyCount().
     */
    private var impressionCount = 0
    var consentGiven = false
    var adAvailable = false
    var availableCpm = 0.0
    var playbackStartTime:Long = 0
    /**
     * Keeps more than one availability update from being started. Completed, skipped and stopped
     * playback clear it, but request failures and errors do not.
     */
    var availabilityRequested = false
    var initialized = false
    private var logoPosition = 0

    fun forceCloseAd() {
        if (!initialized) {
            return
        }
        try {
            Logger2.d("Audio:", "EvtaVio: forceCloseAd: $initialized")
            audioController.audioPlatform.evtaVioForceCloseAd()
        }
        catch (e: Exception) {
            Logger2.e("Audio:", "EvtaVio: forceCloseAd:", e)
        }
    }

    /**
     * Returns 0.0 before init. After that it returns the last CPM reported, which
     * onAdPlaybackStarted resets to 0.0, so each availability result's CPM lasts until the next
     * playback starts.
     */
    val availableCPM: Double
        get() {
            if (!initialized) {
                return 0.0
            }
            Logger2.d("Audio:", "EvtaVio: getAvailableCPM: $availableCpm")
            return availableCpm
        }

    fun handleActivityState(play: Boolean) {
        Logger2.d("Audio:", "EvtaVio: handleActivityState: $play $initialized")
        if (!initialized) {
            return
        }
        if (play) {
            audioController.audioPlatform.evtaVioResumeAd()
        }
        else {
            audioController.audioPlatform.evtaVioPauseAd()
        }
    }

    fun initialiseEvtaVioSDK() {
        Logger2.d("Audio:", "EvtaVio: initialiseEvtaVioSDK")
        // Repeat calls return here, so the platform is initialized at most once. With an invalid
        // key, initialized stays false and every other control method stays a no-op.
        if (initialized) {
            return
        }
        if (!AdUtils.isValidString(GameSpecificConfig.evtaVioApiKey())) {
            return
        }

        // consentGiven is passed only here. Later updateConsentStatus calls change the field but
        // are not sent to the platform.
        audioController.audioPlatform.evtaVioInitialize(GameSpecificConfig.evtaVioApiKey(), consentGiven)
        initialized = true
        // Tracked as success right after the call, without waiting for a platform result.
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "init_callback", "success")
    }

    fun isAdAvailable(): Boolean {
        if (!initialized) {
            return false
        }
        // The first call only starts the update and returns the old adAvailable, which is false at
        // first. The answer comes through onAdAvailabilityRequestCompleted, so callers must ask
        // again.
        if (!availabilityRequested) {
            availabilityRequested = true
            audioController.audioPlatform.evtaVioUpdateAvailability()
        }

        Logger2.d("Audio:", "EvtaVio: isAdAvailable: $adAvailable")
        return adAvailable
    }

    fun onAdAvailabilityRequestCompleted(available: Boolean?, cpm: Float?) {
        Logger2.d("Audio:", "EvtaVio: onAdAvailabilityRequestCompleted: $available $cpm")
        // Null values become false and 0.0. For example, (null, 2.5f) gives adAvailable false and
        // availableCpm 2.5.
        adAvailable = available ?: false
        availableCpm = cpm?.toDouble() ?: 0.0
    }

    fun onAdPlaybackCompleted() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackCompleted")
        audioController.afterAudioAdClose()
        availabilityRequested = false

        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "close", "success")
        SessionConfig.instance.featureController.soundTracking.sendTracking("audio", "end")
    }

    fun onAdPlaybackPaused(pauseReason: String) {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackPaused: $pauseReason")
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "pause", pauseReason)
    }

    fun onAdPlaybackResumed() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackResumed")
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "resume", "")
    }

    fun onAdPlaybackSkipped() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackSkipped")
        audioController.setPlacementNamePlaying("skipped")
        audioController.afterAudioAdClose()
        availabilityRequested = false

        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "skipped", "")
    }

    fun onAdPlaybackStarted(playbackRemainingTimeIfKnown: Float?, playbackLength: Float?, cpm: Float?) {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackStarted: $playbackLength $playbackRemainingTimeIfKnown $impressionCount ${audioController.getDestroyCount()}")
        audioController.setPlacementNamePlaying("evtavio")

        // If the app is paused when playback starts, the ad is paused at once through
        // handleActivityState(false).
        if (SessionConfig.instance.applicationData.appPause) {
            handleActivityState(false)
        }
        // Example: with getDestroyCount() of 3, the third start sets the count back to 0 and calls
        // forceDestroyAds.
        impressionCount++
        availableCpm = 0.0
        // Destroy the ads once the configured number of impressions is reached
        if (impressionCount >= audioController.getDestroyCount()) {
            impressionCount = 0
            audioController.forceDestroyAds("evtavio")
        }
        audioController.afterAudioAdView()
        // Time from the playbackStartTime set in showAd to now, as a whole-number string. If
        // evtaVioShow returned false, the older start time (0 at first) is used.
        val viewPlayTime = (AdUtils.currentTimestamp - playbackStartTime).toLong().toString() + ""
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "view", "", viewPlayTime)

        // An impression value is reported only when the platform supplies a CPM.
        if (cpm != null) {
            audioController.onAudioImpressionReceived("evtavio", "", "", "", cpm.toDouble())
        }
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "logo_position", logoPosition.toString())
        SessionConfig.instance.featureController.soundTracking.sendTracking("audio", "start")
    }

    fun onAdPlaybackStopped() {
        Logger2.d("Audio:", "EvtaVio: onAdPlaybackStopped")
        audioController.afterAudioAdClose()
        availabilityRequested = false

        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "stopped", "")
    }

    fun onAdRequestCompleted(playbackLength: Float?) {
        Logger2.d("Audio:", "EvtaVio: onAdRequestCompleted $playbackLength")
        val systemVolumePercentage = DeviceMemory.getDeviceVolumePercentage()
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "load", "", playbackLength?.toString() ?: "")
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "load_status", "success", systemVolumePercentage.toString() + "")
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "view_request", "")

        // The !! throws if drasaNoListeners is null.
        SessionConfig.instance.drasaNoListeners!!.onAudioAdLoaded()
        // On success, handleViewFail is called with true as its last argument, where onError
        // passes false.
        audioController.handleViewFail(10, "evtavio", "normal", true)
    }

    fun onAdRequestFailed(error: String) {
        Logger2.d("Audio:", "EvtaVio: onAdRequestFailed: $error")
        audioController.setPlacementNamePlaying("")
        val systemVolumePercentage = DeviceMemory.getDeviceVolumePercentage()
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "load_fail", "fail", systemVolumePercentage.toString() + "")
        // Retrying is left to the controller. availabilityRequested is not cleared here.
        audioController.checkAndRetryOnViewFail()
    }

    fun onAdRequestStarted() {
        Logger2.d("Audio:", "EvtaVio: onAdRequestStarted")
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "request", "")
    }

    fun onError(error: String) {
        Logger2.d("Audio:", "EvtaVio: error: $error")
        audioController.setPlacementNamePlaying("")
        SessionConfig.instance.drasaNo.trackAdWithNetwork("evtavio", "error", error)
        audioController.handleViewFail(0, "evtavio", "normal", false)
    }

    fun showAd() {
        Logger2.d("Audio:", "EvtaVio: showAd")
        if (!initialized) {
            return
        }
        // playbackStartTime changes only when the platform says the show started.
        if (audioController.audioPlatform.evtaVioShow(logoPosition)) {
            playbackStartTime = AdUtils.currentTimestamp
        }
    }

    fun updateConsentStatus(consentStatus: Boolean) {
        // Only stored here. It is read once, at init.
        consentGiven = consentStatus
    }

    fun updateUiVariant(uiVariant: Int) {
        if (!initialized) {
            return
        }

        // Values sent before init are dropped; the stored position goes to evtaVioShow and to
        // logo tracking.
        logoPosition = uiVariant
    }

}
