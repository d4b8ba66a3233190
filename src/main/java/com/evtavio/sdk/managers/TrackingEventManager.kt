/*
 * Turns playback, banner, clickthrough and mute callbacks into tracking events, tells in-process
 * listeners about them and sends the current ad's tracking URLs as network requests. The init
 * block registers stored lambdas on the UI, playback and clickthrough managers. Each of those
 * callbacks ends in fireTrackingEvent, which drops an exact repeat of the last event, notifies
 * onTrackingEventFired, then launches one IO coroutine per URL. The ad whose URLs are used is set
 * by the ready-to-play callback and cleared after a completion event. unsubscribeCallbacks removes
 * the same lambda instances that init added.
 */
package com.evtavio.sdk.managers

import android.view.View
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import com.evtavio.sdk.interfaces.managers.ITrackingEventManager
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.utility.ApplicationUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class TrackingEventManager(
    val evtavioSettings: EvtavioSettings,
    private val clickthroughManager: ClickthroughManager,
    private val networkModule: NetworkModule,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val sessionRepository: SessionRepository,
) : ISafeCall, ITrackingEventManager {

    ///region Properties
    override var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit> = mutableListOf()

    /**
     * Only the first flag is read, so a banner counts as viewed only when its content loaded; the
     * nine other arguments are ignored.
     */
    private val bannerDisplayedListener: (Boolean, View?, InternalAudioAd?, View?, View?, View?, View?, View?, View?, View?) -> Unit =
        { contentLoaded, _, _, _, _, _, _, _, _, _ -> onBannerImageDisplayed(contentLoaded) }

    /**
     * Clearing the last event first lets a new ad fire Start even if the previous ad's last event
     * matched. Because Impression fires after Start, the remembered event ends up as Impression.
     */
    private val adPlaybackStartedListener: ((InternalAudioAd) -> Unit) = {
        previousTrackingEvent = null
        onTrackingEventReceived(TrackingEvent.Start)
        onTrackingEventReceived(TrackingEvent.Impression)
    }

    /**
     * The String argument is not used; only the result picks the event.
     */
    private val adPlaybackCompletedListener: (AdPlaybackResult, String) -> Unit =
        { adPlaybackResult, _ ->
            fireAdPlaybackCompleted(adPlaybackResult)
        }

    private val adResumeListener: () -> Unit = {
        onTrackingEventReceived(TrackingEvent.Resume)
    }

    private val adPausedListener: (PauseAdEnum) -> Unit = { pauseAdType ->
        fireAdPausedTrackingEvent(pauseAdType)
    }

    private val clickthroughPerformedListener: (String?) -> Unit = {
        onTrackingEventReceived(TrackingEvent.Clickthrough)
    }
    private val adMuteStateChangedListener: (Boolean) -> Unit = { muted ->
        if (muted) {
            onTrackingEventReceived(TrackingEvent.Muted)
        } else {
            onTrackingEventReceived(TrackingEvent.Unmuted)
        }
    }

    /**
     * Replaced on every ready-to-play callback; getTrackingUrls reads its URLs from here, not from
     * playbackManager.
     */
    private val adReadyToPlayListener: (InternalAudioAd) -> Unit = { internalAudioAd = it }

    private var internalAudioAd: InternalAudioAd? = null
    /**
     * Memory for duplicate suppression. It is reset to null at playback start and after Stopped or
     * Cancel.
     */
    private var previousTrackingEvent: TrackingEvent? = null
    ///endregion

    ///region Constructors
    init {
        // The listeners are stored in fields so that unsubscribeCallbacks can remove these exact
        // instances.
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.add(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.add(adPlaybackCompletedListener)
        playbackManager.onAdResume.add(adResumeListener)
        playbackManager.onAdPaused.add(adPausedListener)
        clickthroughManager.onClickthroughPerformed.add(clickthroughPerformedListener)
        playbackManager.onAdReadyToPlay.add(adReadyToPlayListener)
        playbackManager.onMuteStateChanged.add(adMuteStateChangedListener)
    }
    ///endregion

    ///region Public Methods
    fun adProgressUpdate(trackingEvent: TrackingEvent) {
        onTrackingEventReceived(trackingEvent)
    }

    /**
     * Sends the given URLs as they are: no duplicate check, no listener call, and no ad needs to
     * be set. Each request runs in its own coroutine that nobody waits for, and its result is
     * dropped.
     */
    fun sendTrackingRequests(urls: List<String>) {
        urls.forEach {
            // The URL is split into a base for the API client and a path for the request.
            val (baseUrl, pathUrl) = ApplicationUtility.splitURL(it)
            CoroutineScope(Dispatchers.IO).launch { doFireTrackingEvent(baseUrl, pathUrl) }
        }
    }

    fun unsubscribeCallbacks() {
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.remove(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.remove(adPlaybackCompletedListener)
        playbackManager.onAdResume.remove(adResumeListener)
        playbackManager.onAdPaused.remove(adPausedListener)
        clickthroughManager.onClickthroughPerformed.remove(clickthroughPerformedListener)
        playbackManager.onAdReadyToPlay.remove(adReadyToPlayListener)
        playbackManager.onMuteStateChanged.remove(adMuteStateChangedListener)
    }

    override suspend fun <T> safeApiCall(call: suspend () -> T): Resource<T> =
        super<ISafeCall>.safeApiCall(call)
    ///endregion

    ///region Private Methods
    private suspend fun doFireTrackingEvent(
        baseUrl: String,
        pathUrl: String
    ): Resource<Response<PlayBackEventResponse>?> {
        return safeApiCall<Response<PlayBackEventResponse>?> {
            // Without an API key, the call gives null and no request goes out.
            if (evtavioSettings.apiKey == null) return@safeApiCall null
            // A new API client is built for each request, using the session's request timeout.
            val api =
                networkModule.provideAdsApi(RemoteDataSource(baseUrl), sessionRepository.requestTimeout.toLong())
            api.sendPlaybackIntervalEvents(pathUrl)
        }
    }

    private fun fireAdPausedTrackingEvent(pauseAdEnum: PauseAdEnum) {
        if (playbackManager.audioAd == null) return
        // For a standard ad, a pause caused by the phone volume being lowered fires nothing; every
        // other pause type fires Pause.
        val ignore =
            playbackManager.audioAd?.isStandard() == true && pauseAdEnum == PauseAdEnum.PhoneVolumeLowered
        if (!ignore) {
            // Pause is posted to the main dispatcher, so unlike the other events it runs after
            // this callback returns.
            CoroutineScope(Dispatchers.Main).launch {
                fireTrackingEvent(TrackingEvent.Pause)
            }
        }
    }

    private fun fireAdPlaybackCompleted(adPlaybackResult: AdPlaybackResult) {
        // FINISHED and FINISHED_MUTED both map to Complete. Results not listed fire nothing.
        when (adPlaybackResult) {
            AdPlaybackResult.FINISHED -> onTrackingEventReceived(TrackingEvent.Complete)
            AdPlaybackResult.SKIPPED -> onTrackingEventReceived(TrackingEvent.Skip)
            AdPlaybackResult.STOPPED -> onTrackingEventReceived(TrackingEvent.Stopped)
            AdPlaybackResult.CANCELED -> onTrackingEventReceived(TrackingEvent.Cancel)
            AdPlaybackResult.FINISHED_MUTED -> onTrackingEventReceived(TrackingEvent.Complete)
            else -> {}
        }
    }

    private fun fireTrackingEvent(trackingEvent: TrackingEvent) {
        // Example: Pause, Pause drops the second one, while Pause, Resume, Pause fires all three.
        if (trackingEvent == previousTrackingEvent) {
            return
        }

        // Listeners are told even when no ad is set and no URL will be sent.
        notifyTrackingEventListeners(trackingEvent)

        updatePreviousTrackingEvent(trackingEvent)

        getTrackingUrls(trackingEvent)?.forEach {
            val (baseUrl, pathUrl) = ApplicationUtility.splitURL(it)
            CoroutineScope(Dispatchers.IO).launch { doFireTrackingEvent(baseUrl, pathUrl) }
        }

        // The ad is cleared only after its URLs were read above. Later events still reach
        // listeners but send nothing until the next ready-to-play callback.
        if (isPlaybackCompletionEvent(trackingEvent)) {
            internalAudioAd = null
        }
    }

    private fun getTrackingUrls(eventType: TrackingEvent): List<String>? {
        // With no ad set there are no URLs, so fireTrackingEvent sends no requests.
        val internalAudioAd = internalAudioAd ?: return null

        // The when is exhaustive, so a new TrackingEvent value needs a branch here. BannerView and
        // Clickthrough read the companion banner, and Acknowledged reads the ad-level events.
        val trackingEvents = when (eventType) {
            TrackingEvent.Stopped -> internalAudioAd.creative.trackingEvents?.stop
            TrackingEvent.Cancel -> internalAudioAd.creative.trackingEvents?.cancel
            TrackingEvent.Impression -> internalAudioAd.creative.trackingEvents?.impression
            TrackingEvent.Start -> internalAudioAd.creative.trackingEvents?.start
            TrackingEvent.BannerView -> internalAudioAd.creative.companionBanner?.trackingEvents?.impression
            TrackingEvent.FirstQuartile -> internalAudioAd.creative.trackingEvents?.firstQuartile
            TrackingEvent.Midpoint -> internalAudioAd.creative.trackingEvents?.midpoint
            TrackingEvent.ThirdQuartile -> internalAudioAd.creative.trackingEvents?.thirdQuartile
            TrackingEvent.Complete -> internalAudioAd.creative.trackingEvents?.complete
            TrackingEvent.Pause -> internalAudioAd.creative.trackingEvents?.pause
            TrackingEvent.Resume -> internalAudioAd.creative.trackingEvents?.resume
            TrackingEvent.Skip -> internalAudioAd.creative.trackingEvents?.skip
            TrackingEvent.Clickthrough -> internalAudioAd.creative.companionBanner?.trackingEvents?.click
            TrackingEvent.Acknowledged -> internalAudioAd.trackingEvents.acknowledged
            TrackingEvent.AttemptStart -> internalAudioAd.creative.trackingEvents?.attemptStart
            TrackingEvent.Muted -> internalAudioAd.creative.trackingEvents?.mute
            TrackingEvent.Unmuted -> internalAudioAd.creative.trackingEvents?.unmute
        }
        return trackingEvents
    }

    private fun isPlaybackCompletionEvent(event: TrackingEvent): Boolean {
        return when (event) {
            TrackingEvent.Complete, TrackingEvent.Skip,
            TrackingEvent.Cancel, TrackingEvent.Stopped -> true
            else -> false
        }
    }

    private fun notifyTrackingEventListeners(trackingEvent: TrackingEvent) {
        // Listeners run synchronously on the caller's thread, in the order they were added.
        onTrackingEventFired.forEach { it.invoke(trackingEvent) }
    }

    private fun onBannerImageDisplayed(contentLoaded: Boolean) {
        if (!contentLoaded) return
        onTrackingEventReceived(TrackingEvent.BannerView)
    }

    private fun onTrackingEventReceived(trackingEvent: TrackingEvent) {
        fireTrackingEvent(trackingEvent)
    }

    private fun updatePreviousTrackingEvent(trackingEvent: TrackingEvent) {
        // Stopped and Cancel leave no memory, so either can fire again right away. For example,
        // Stopped, Stopped fires twice, though the second sends no URLs because the ad was already
        // cleared.
        previousTrackingEvent = when (trackingEvent) {
            TrackingEvent.Stopped, TrackingEvent.Cancel -> null
            else -> trackingEvent
        }
    }

    ///endregion
}
