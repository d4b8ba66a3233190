/*
 * Control runs from requestAndPlayAdSegment to adRetrievalService on the main scope, then to
 * playNextAd and PlaybackManager. PlaybackManager's callbacks, registered in init, start and pause
 * the timer and route every end of playback to onAdEnded, which either plays the next pending ad
 * or closes the segment. The launched request and these callbacks share adSegmentStarted,
 * pendingAds, sequenceStarted and muted. Call unsubscribeCallback once the manager is done with.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.utility.InternetCheckService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs one ad segment at a time: gets the ad sequence of an ad unit (cached or requested), then
 * plays its ads in order. For each ad it prepares the device and the UI, starts the player and,
 * once playback starts, the [AdTimer], whose ticks drive the countdown, progress bar, skip and
 * mute buttons and quartile events, and whose end finishes the ad. A skipped, stopped, cancelled
 * or failed ad ends the whole segment; the segment's status goes to the listeners at its start
 * and end.
 */
internal class AdManager(
    private val deviceManager: DeviceManager,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val openMeasurementManager: OpenMeasurementManager,
    private val frequencyCapService: FrequencyCapService,
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,
    private val adRetrievalService: AdRetrievalService,
    private val volumeService: VolumeService,
    private val trackingEventManager: TrackingEventManager,
    private val internetCheckService: InternetCheckService,
    private val pauseManager: IAdPauseManager,
    private val adTimer: AdTimer = AdTimer(amDebug),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {
    /**
     * statusChanged gets STARTED at the first ad's start and the final status at the end.
     * completed gets only the final status, which is FAILED with a null sequence when the request
     * fails. fail gets the ad unit and the reason.
     */
    var onAdCycleStatusChanged: MutableList<(AdPlaybackStatus, EvtavioAdSequence?) -> Unit> = mutableListOf()
    var onAdCycleCompleted: MutableList<(AdPlaybackStatus, EvtavioAdSequence?) -> Unit> = mutableListOf()
    var onAdCycleFail: MutableList<(String, FailureReason) -> Unit> = mutableListOf()

    /** True from the request of a segment until its last ad ends. */
    var adSegmentStarted = false
        private set

    /** The segment being played, null between segments. */
    var adSequence: EvtavioAdSequence? = null
        private set

    private var context: Context? = null
    private var adUnitId = ""
    private var pendingAds: MutableList<InternalAudioAd> = mutableListOf()
    private var sequenceStarted = false
    private var muted = false

    /**
     * Each started ad counts against its unit's frequency cap and starts the timer.
     * sequenceStarted is reset only when a new sequence is retrieved, so STARTED fires once per
     * segment.
     */
    private val onAdPlaybackStarted: (InternalAudioAd) -> Unit = { ad ->
        frequencyCapService.incrementAdCount(ad.adUnitId)
        adTimer.startTimer()
        if (!sequenceStarted) {
            sequenceStarted = true
            onAdCycleStatusChanged.forEach { it(AdPlaybackStatus.STARTED, adSequence) }
        }
    }
    private val onAdPaused: (PauseAdEnum) -> Unit = { adTimer.pauseTimer() }
    private val onAdResume: () -> Unit = { adTimer.resumeTimer() }
    private val onMuteStateChanged: (Boolean) -> Unit = { muted = it }
    /**
     * The string argument is ignored; every end of playback goes through onAdEnded.
     */
    private val onAdPlaybackCompleted: (AdPlaybackResult, String) -> Unit = { result, _ -> onAdEnded(result) }

    init {
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        playbackManager.onAdPaused.add(onAdPaused)
        playbackManager.onAdResume.add(onAdResume)
        playbackManager.onMuteStateChanged.add(onMuteStateChanged)
        playbackManager.onAdPlaybackCompleted.add(onAdPlaybackCompleted)
        // These are wired once for all ads. Skip and mute act on whatever playbackManager.audioAd
        // holds at that tick, so a button appears only if that ad allows it.
        adTimer.onCountdownUpdate = { uiManager.updateCountdownFromTimer(it) }
        adTimer.onProgressUpdate = { uiManager.updateProgressFromTimer(it) }
        adTimer.onQuartileEvent = { trackingEventManager.adProgressUpdate(it) }
        adTimer.onSkipDelayReached = { if (playbackManager.audioAd?.isSkippable() == true) uiManager.showSkipButton() }
        adTimer.onMuteDelayReached = { if (playbackManager.audioAd?.isMutable() == true) uiManager.showMuteButton() }
        // The result is FINISHED_MUTED when the last mute change was true; playNextAd resets muted
        // for each ad.
        adTimer.onTimerCompleted = {
            playbackManager.adFinishedPlayback(if (muted) AdPlaybackResult.FINISHED_MUTED else AdPlaybackResult.FINISHED)
        }
    }

    fun <T : AdConfiguration?> requestAndPlayAdSegment(
        context: Context,
        configuration: T?,
        isTestAds: Boolean,
        adUnitId: String,
        moment: Moment?
    ) {
        // A request made while a segment runs is refused without notifying any listener.
        if (adSegmentStarted) {
            amDebug.print("Can't request an ad: an ad is already playing.")
            return
        }
        // This is set before the coroutine starts, so a second request made while retrieval is
        // still pending is refused too.
        adSegmentStarted = true
        this.context = context
        this.adUnitId = adUnitId
        uiManager.prepareForAd(configuration, adUnitId)
        scope.launch {
            // A thrown retrieval error becomes FAILED, so it takes the same failure path as a
            // failed result.
            val (result, ads) = try {
                adRetrievalService.retrieveAd(context, isTestAds, adUnitId, moment)
            } catch (e: Exception) {
                amDebug.log("Ad retrieval failed: ${e.message}")
                Pair(AdRequestResult.FAILED, null)
            }
            // A failed result and an empty ad list both reset the flag, then report REQUEST_FAILED
            // and a FAILED completion with no sequence.
            if (result != AdRequestResult.FINISHED || ads.isNullOrEmpty()) {
                adSegmentStarted = false
                onAdCycleFail.forEach { it(adUnitId, FailureReason.REQUEST_FAILED) }
                onAdCycleCompleted.forEach { it(AdPlaybackStatus.FAILED, null) }
                return@launch
            }
            pendingAds = ads.toMutableList()
            sequenceStarted = false
            // Creative durations are in milliseconds, so 15000 and 30000 add up to a total length
            // of 45.0 seconds.
            adSequence = EvtavioAdSequence(adUnitId, ads.map { it.id }, ads.sumOf { it.creative.duration } / 1000f)
            playNextAd()
        }
    }

    private fun playNextAd() {
        // pendingAds must not be empty here, or removeAt(0) throws; both callers check this first.
        val ad = pendingAds.removeAt(0)
        muted = false
        deviceManager.setAd(ad)
        adTimer.setAd(ad)
        uiManager.playAd(ad)
        uiManager.setProgressBarMaxValue(ad.features.progressBar.duration)
        // Falls back to the UI manager's context when none was stored.
        playbackManager.playAd(context ?: uiManager.context, ad)
    }

    /**
     * A finished ad moves on to the next of the segment; any other end, or the last ad, ends the
     * segment.
     */
    private fun onAdEnded(result: AdPlaybackResult) {
        // Ends that arrive with no segment running, such as a late second completion, are ignored.
        if (!adSegmentStarted) return
        adTimer.stopTimer()
        openMeasurementManager.stopMeasurement()
        // The timer, the measurement and the player are reset before either branch, so the next ad
        // starts clean.
        playbackManager.resetPlayer()
        val finished = result == AdPlaybackResult.FINISHED || result == AdPlaybackResult.FINISHED_MUTED
        if (finished && pendingAds.isNotEmpty()) {
            playNextAd()
            return
        }
        // For example, a SKIPPED first ad with two ads left still drops both and reports SKIPPED
        // for the whole sequence.
        val status = when (result) {
            AdPlaybackResult.FINISHED, AdPlaybackResult.FINISHED_MUTED -> AdPlaybackStatus.FINISHED
            AdPlaybackResult.SKIPPED -> AdPlaybackStatus.SKIPPED
            AdPlaybackResult.STOPPED -> AdPlaybackStatus.STOPPED
            AdPlaybackResult.CANCELED -> AdPlaybackStatus.CANCELED
            AdPlaybackResult.FAILED -> AdPlaybackStatus.FAILED
        }
        // The sequence is kept here because adSequence is nulled before the listeners receive it.
        val sequence = adSequence
        pendingAds.clear()
        deviceManager.releaseAudioFocusForAds()
        uiManager.onAdPlaybackCompleted()
        adSequence = null
        // This is cleared before the listeners run, so a listener may start a new segment from its
        // callback.
        adSegmentStarted = false
        if (status == AdPlaybackStatus.FAILED) {
            onAdCycleFail.forEach { it(adUnitId, FailureReason.PLAYBACK_FAILED) }
        }
        onAdCycleStatusChanged.forEach { it(status, sequence) }
        onAdCycleCompleted.forEach { it(status, sequence) }
    }

    fun skipAd() {
        playbackManager.skipAd()
    }

    /** Stops the ad playing and the rest of its segment. */
    fun stopAd() {
        // Clearing first means that, whatever result the player reports for this ad, onAdEnded
        // finds no next ad and ends the segment.
        pendingAds.clear()
        playbackManager.stopAd()
    }

    /**
     * Removes exactly the handlers added in init and cleans up the timer; until then,
     * PlaybackManager's lists keep these lambdas and keep calling them.
     */
    fun unsubscribeCallback() {
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        playbackManager.onAdPaused.remove(onAdPaused)
        playbackManager.onAdResume.remove(onAdResume)
        playbackManager.onMuteStateChanged.remove(onMuteStateChanged)
        playbackManager.onAdPlaybackCompleted.remove(onAdPlaybackCompleted)
        adTimer.cleanup()
    }
}
