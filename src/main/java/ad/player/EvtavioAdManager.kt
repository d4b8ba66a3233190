/*
 * Fronts an audio ad SDK. It forwards setup and consent calls, starts ad requests through
 * AdRepository, and steers playback held by AudioAdPlayer. A request first registers the host's
 * views in the AdHelper lists at fixed indexes that later code depends on. It also sets
 * AdConfig.isRequestInProgress, so a second request is ignored while one is pending. Outcomes fan
 * out to every AdCallback in AdConfig.callbacks through the notify methods. Pausing and resuming
 * consult the PauseReasons list, so the reason added or popped at each step decides whether
 * playback restarts.
 */
package ad.player

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import api.status.AdConfig
import api.status.AdHelper
import com.evtavio.sdk.init.EvtavioInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.AdAvailabilityResult
import model.AdResponse
import model.AdEvent
import model.AdRequestResult
import banner.BannerView
import enums.AdPlacement
import enums.AdStatus
import enums.BannerSize
import enums.Language
import enums.PauseReason
import enums.PlaybackState
import evtavio.consent.ConsentStore
import ads.events.AdEventReporter
import lifecycle.LifecycleListener

/**
 * Implements AdCallback itself; of its overrides only error and onAdPrePlaybackStarted have a
 * body, the rest are empty.
 */
class EvtavioAdManager : AdCallback, LifecycleListener {
    var enabled = true

    fun createPlayerView(context: Context): PlayerView {
        return PlayerView(context)
    }

    fun isAdPlaying(): Boolean {
        return AudioAdPlayer.isPlaying()
    }

    fun addCallback(callback: AdCallback) {
        // Every notify method below iterates this shared collection, so a callback registered here
        // receives all later events.
        AdConfig.callbacks.add(callback)
    }

    // The first entry of the view list is the unmute prompt
    fun setUnMutePromptVisibility(visibility: Int) {
        // Does nothing when no views have been registered yet, and writes only when the visibility
        // actually changes.
        AdHelper.apply {
            if (list.size > 0 && list[0].visibility != visibility) {
                list[0].visibility = visibility
            }
        }
    }

    fun determineAdvertisingInfo(context: Context) {
        AdvertisingIdThread(context).start()
    }

    /**
     * Turns an error into request-failure callbacks and posts a FAILED event from a main-thread
     * coroutine; the scope is created per call and not kept.
     */
    override fun error(error: String) {
        notifyAdRequestFailed(error)
        CoroutineScope(Dispatchers.Main).launch {
            AdEventReporter.failed(AdEvent(status = AdStatus.FAILED))
        }
    }

    suspend fun getAdAvailability(context: Context) {
        AdRepository(context).getGeosResponse()
    }

    /**
     * Non-suspending counterpart of getAdAvailability for callers that cannot call a suspend
     * function, using the Java-facing repository call.
     */
    fun getJavaAdAvailability(context: Context) {
        AdRepository(context).getGeosResponseJava()
    }

    fun getRequestAndPlayAd(
        context: Context,
        unMutePrompt: TextView,
        adPlayingNotice: TextView,
        adTimer: TextView,
        adTimerBar: ProgressBar,
        adSkip: TextView,
        adLeaderboard: BannerView,
        adRectangle: BannerView,
        placement: AdPlacement,
        bannerSize: BannerSize
    ) {
        // Example: a SKIPPABLE placement with device volume 0.1 against a threshold of 0.2 reports
        // a skip to the callbacks and sends no request; other placements ignore volume here. If an
        // ad has already begun or a request is pending, nothing happens and no callback fires.
        if (placement == AdPlacement.SKIPPABLE && EvtavioInstance.getDeviceVolume(context) < AdHelper.volumeThresholdForSkippableAd) {
            notifyAdPlayBackSkipped()
        } else if (!hasAdBegunPlaying() && !AdConfig.isRequestInProgress) {
            AdHelper.apply {
                updateVolumeThreshold(placement)
                // Set before the fetch starts so a repeated call during it falls into the no-op
                // branch.
                AdConfig.isRequestInProgress = true
                // Cleared and refilled at fixed indexes: 0 unmute prompt, 1 playing notice, 2
                // timer, 3 skip button; banners 0 leaderboard, 1 rectangle.
                // setUnMutePromptVisibility, pauseAd and resumePausedAd read index 0 as the
                // prompt.
                list.clear()
                bannerList.clear()
                progressBarList.clear()
                list.add(0, unMutePrompt)
                list.add(1, adPlayingNotice)
                list.add(2, adTimer)
                list.add(3, adSkip)
                bannerList.add(0, adLeaderboard)
                bannerList.add(1, adRectangle)
                progressBarList.add(0, adTimerBar)
            }
            AdRepository(context).getAdsResponseJava(placement, bannerSize)
        }
    }

    /**
     * Read from the player on each access; nothing is cached here.
     */
    val timeRemaining: Float
        get() = AudioAdPlayer.getTimeRemaining()

    fun hasAdBegunPlaying(): Boolean {
        return AudioAdPlayer.hasAdBegunPlaying()
    }

    fun init(apiKey: String, bundleId: String, context: Context, forceTestAds: Boolean, languageType: Language) {
        EvtavioInstance.init(apiKey, bundleId, context, forceTestAds, languageType)
    }

    fun initCallbacks(callback: AdCallback) {
        addCallback(callback)
    }

    fun isAdPaused(): Boolean {
        return AudioAdPlayer.isPaused()
    }

    /**
     * Each notify method calls the matching callback on every registered AdCallback in collection
     * order, on the caller's thread.
     */
    internal fun notifyAdAvailabilityRequestCompleted(result: AdAvailabilityResult) {
        for (callback in AdConfig.callbacks) {
            callback.onAdAvailabilityRequestCompleted(result)
        }
    }

    internal fun notifyAdPlayBackCompleted() {
        for (callback in AdConfig.callbacks) {
            callback.onAdPlaybackCompleted()
        }
    }

    /**
     * Playback failures are delivered through the general error callback, not onAdRequestFailed.
     */
    internal fun notifyAdPlayBackFailed(error: String) {
        for (callback in AdConfig.callbacks) {
            callback.error(error)
        }
    }

    internal fun notifyAdPlayBackPaused(pauseReason: PauseReason) {
        for (callback in AdConfig.callbacks) {
            callback.onAdPlaybackPaused(pauseReason)
        }
    }

    internal fun notifyAdPlayBackResumed() {
        for (callback in AdConfig.callbacks) {
            callback.onAdPlaybackResumed()
        }
    }

    internal fun notifyAdPlayBackSkipped() {
        for (callback in AdConfig.callbacks) {
            callback.onAdPlaybackSkipped()
        }
    }

    internal fun notifyAdPlayBackStarted(audioAd: AdRequestResult) {
        for (callback in AdConfig.callbacks) {
            callback.onAdPlaybackStarted(audioAd)
        }
    }

    internal fun notifyAdPlayBackStopped() {
        for (callback in AdConfig.callbacks) {
            callback.onAdPlaybackStopped()
        }
    }

    internal fun notifyAdRequestCompleted(context: Context, audioAd: AdRequestResult) {
        for (callback in AdConfig.callbacks) {
            callback.onAdRequestCompleted(context, audioAd)
        }
    }

    internal fun notifyAdRequestFailed(errorMessage: String) {
        for (callback in AdConfig.callbacks) {
            callback.onAdRequestFailed(errorMessage)
        }
    }

    internal fun notifyAdRequestStarted() {
        for (callback in AdConfig.callbacks) {
            callback.onAdRequestStarted()
        }
    }

    override fun onAdRequestStarted() {
    }

    override fun onAdRequestCompleted(context: Context, result: AdRequestResult) {
    }

    override fun onAdRequestFailed(error: String) {
    }

    /**
     * Builds a fresh PlayerView for each ad. Any exception during setup releases the player, then
     * reports playback failure with the exception message, or its toString when the message is
     * null.
     */
    override fun onAdPrePlaybackStarted(context: Context, adResponse: AdResponse, audioAd: AdRequestResult) {
        try {
            AudioAdPlayer.initializePlayer(context, adResponse, createPlayerView(context), audioAd)
        } catch (e: Exception) {
            e.printStackTrace()
            AudioAdPlayer.releasePlayer()
            notifyAdPlayBackFailed(e.message ?: e.toString())
        }
    }

    override fun onAdPlaybackStarted(audioAd: AdRequestResult) {
    }

    override fun onAdPlaybackPaused(pauseReason: PauseReason) {
    }

    override fun onAdPlaybackResumed() {
    }

    override fun onAdPlaybackSkipped() {
    }

    override fun onAdAvailabilityRequestCompleted(result: AdAvailabilityResult) {
    }

    override fun onAdPlaybackStopped() {
    }

    override fun onAdPlaybackCompleted() {
    }

    /**
     * Does nothing if no ad has begun; otherwise pauses with recordSession false and the
     * PauseMethodCalled reason, which resumeLifeCycle later checks.
     */
    fun pauseAd(context: Context) {
        AudioAdPlayer.apply {
            if (hasAdBegunPlaying()) {
                pausePlayer(recordSession = false, pauseReason = PauseReason.PauseMethodCalled)
            }
        }
    }

    /**
     * When the player is already paused, the unmute prompt at list index 0 is shown before pausing
     * again with recordSession true.
     */
    internal fun pauseAd(pauseReason: PauseReason) {
        AudioAdPlayer.apply {
            if (isPaused()) {
                AdHelper.apply {
                    if (!list.isNullOrEmpty()) {
                        list[0].visibility = View.VISIBLE
                    }
                }
            }
            pausePlayer(true, pauseReason)
        }
    }

    /**
     * Marks the lifecycle as paused and pauses with AppInBackground; resumeLifeCycle pops that
     * reason at its end.
     */
    fun pauseLifeCycle() {
        AdConfig.lifeCyclePaused = true
        AudioAdPlayer.pausePlayer(true, PauseReason.AppInBackground)
    }

    /**
     * Suspending twin of getRequestAndPlayAd with the same guards written as one negated
     * condition, except that a low-volume skippable placement returns without notifying
     * onAdPlaybackSkipped.
     */
    suspend fun requestAndPlayAd(
        context: Context,
        notificationPromptTextView: TextView,
        adPlayingNotice: TextView,
        adTimerTextView: TextView,
        timerAdProgressBar: ProgressBar,
        adSkipTextView: TextView,
        topLeaderboardView: BannerView,
        topRectangleView: BannerView,
        adType: AdPlacement,
        bannerTtl: BannerSize
    ) {
        if (adType != AdPlacement.SKIPPABLE || !(EvtavioInstance.getDeviceVolume(context) < AdHelper.volumeThresholdForSkippableAd)) {
            if (!hasAdBegunPlaying() && !AdConfig.isRequestInProgress) {
                AdHelper.apply {
                    updateVolumeThreshold(adType)
                    AdConfig.isRequestInProgress = true
                    list.clear()
                    bannerList.clear()
                    progressBarList.clear()
                    list.add(0, notificationPromptTextView)
                    list.add(1, adPlayingNotice)
                    list.add(2, adTimerTextView)
                    list.add(3, adSkipTextView)
                    bannerList.add(0, topLeaderboardView)
                    bannerList.add(1, topRectangleView)
                    progressBarList.add(0, timerAdProgressBar)
                }
                AdRepository(context).getAdsResponse(adType, bannerTtl)
            }
        }
    }

    /**
     * Notifies callbacks synchronously first, then posts the RESUMED event on the main dispatcher.
     */
    internal fun resumeAdEventBus() {
        notifyAdPlayBackResumed()
        CoroutineScope(Dispatchers.Main).launch {
            AdEventReporter.adPlaybackResumed(AdEvent(playbackState = PlaybackState.RESUMED))
        }
    }

    internal fun resumeAdInternal(context: Context) {
        AudioAdPlayer.resumeAdInternal(context)
    }

    /**
     * Stores the current volume, then branches. If pauseAd was never called, resumePausedAd
     * decides. Otherwise the ad stays paused and only the prompt or a skip follows the volume. For
     * example, volume at or above volumeThresholdForCurrentAd drops PhoneVolumeLowered and hides
     * the prompt; below it, skippable ads skip and others show the prompt.
     */
    fun resumeLifeCycle(context: Context) {
        AdConfig.lifeCyclePaused = false
        AdHelper.apply {
            currentVolume = EvtavioInstance.getDeviceVolume(context)
            if (!PauseReasons.pauseReasonList.contains(PauseReason.PauseMethodCalled)) {
                resumePausedAd(context)
            } else {
                AudioAdPlayer.apply {
                    requestAudioFocus()
                    if (EvtavioInstance.getDeviceVolume(context) >= volumeThresholdForCurrentAd) {
                        PauseReasons.popPauseReason(PauseReason.PhoneVolumeLowered)
                        setUnMutePromptVisibility(View.GONE)
                    } else if (EvtavioInstance.getAdType() == AdPlacement.SKIPPABLE) {
                        skipAd()
                    } else {
                        setUnMutePromptVisibility(View.VISIBLE)
                    }
                }
            }
        }
        // Runs after either branch so AppInBackground does not outlive the return to foreground.
        PauseReasons.popPauseReason(PauseReason.AppInBackground)
    }

    /**
     * When an ad has begun and the volume is below volumeThresholdForCurrentAd, skippable ads are
     * skipped. Other ads record PhoneVolumeLowered, pause and drop PauseMethodCalled, so a later
     * resumeLifeCycle comes back through this method. At adequate volume all pause reasons are
     * cleared, playback restarts and the resume is reported.
     */
    fun resumePausedAd(context: Context) {
        if (hasAdBegunPlaying()) {
            AudioAdPlayer.apply {
                requestAudioFocus()
                if (EvtavioInstance.getDeviceVolume(context) < AdHelper.volumeThresholdForCurrentAd) {
                    if (EvtavioInstance.getAdType() === AdPlacement.SKIPPABLE) {
                        skipAd()
                    } else {
                        AdHelper.apply {
                            // Lowers the stored previous volume by a fixed step before the pause
                            // below.
                            previousVolume -= 0.07f
                            PauseReasons.addPauseReason(PauseReason.PhoneVolumeLowered)
                            evtavioPlugin.pauseAd(PauseReason.PhoneVolumeLowered)
                            PauseReasons.popPauseReason(PauseReason.PauseMethodCalled)
                        }
                    }
                } else {
                    PauseReasons.pauseReasonList.clear()
                    startPlayer(context)
                    resumeAdEventBus()
                }
            }
        } else if (AdHelper.list.size > 0 && AdHelper.list[0].visibility == View.VISIBLE) {
            if (EvtavioInstance.getDeviceVolume(context) >= AdHelper.volumeThresholdForCurrentAd) {
                PauseReasons.pauseReasonList.clear()
                AudioAdPlayer.startPlayer(context)
                resumeAdEventBus()
            }
        }
    }

    fun setCcpa(value: String) {
        ConsentStore.setCcpa(value)
    }

    fun setCoppa(coppa: Boolean) {
        ConsentStore.setCoppa(coppa)
    }

    fun setForceTestAds(forceTestAds: Boolean) {
        EvtavioInstance.setForceTestAds(forceTestAds)
    }

    /**
     * An empty value is replaced by the same string the parameter defaults to, so ConsentStore
     * always receives a non-empty value.
     */
    fun setGdpr(subjectToGDPR: Boolean, value: String = "default_evtavio_value") {
        if (value.length == 0) {
            ConsentStore.setGdpr(subjectToGDPR, "default_evtavio_value")
        } else {
            ConsentStore.setGdpr(subjectToGDPR, value)
        }
    }

    /**
     * Hands the player the current position, the configured ad type and whether audio is playing
     * at the moment of the call.
     */
    fun skipAd() {
        AudioAdPlayer.apply {
            skipAd(currentPlaybackPosition(), EvtavioInstance.getAdType(), isAdPlaying())
        }
    }

    /**
     * The prompt is hidden and the player released even when no ad began. The stop callbacks and
     * the STOPPED event fire only for an ad that has begun, and the event is posted on the IO
     * dispatcher.
     */
    fun stopAd() {
        AdConfig.toggleUnMutePrompt(View.GONE)
        if (hasAdBegunPlaying()) {
            notifyAdPlayBackStopped()
            CoroutineScope(Dispatchers.IO).launch {
                AdEventReporter.adPlaybackCompleted(AdEvent(playbackState = PlaybackState.STOPPED))
            }
        }
        AudioAdPlayer.releasePlayer()
    }
}
