/*
 * Drives playback of one audio ad through a single Media3 ExoPlayer held in this singleton,
 * together with its countdown and banner widgets, audio focus, pause bookkeeping and tracking
 * events. initializePlayer builds the player, binds the click handlers and applies a volume gate;
 * the nested PlayerListener then reacts to READY, ENDED and errors by starting the progress poller
 * and notifying either EvtavioAdManager (Java language type) or AdEventReporter. pausePlayer,
 * startPlayer, resumeAdInternal and skipAd move playback between states, with PauseReasons
 * recording why it is held. sendEvents only posts while a player exists and drops an event equal
 * to the previous one, so releasePlayer, which nulls the player and resets that memory, must run
 * after the last tracking event of an ad.
 */
package ad.player

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import com.evtavio.sdk.init.EvtavioInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tracking.AdSession
import tracking.PlayerSnapshot
import model.AdData2
import model.AdEvent
import model.AdRequestResult
import banner.BannerView
import enums.AdPlacement
import enums.BannerSize
import enums.Language
import enums.PauseReason
import enums.PlaybackState
import enums.Toggle
import ads.events.AdEventReporter
import api.status.AdConfig
import api.status.AdHelper
import app.volume.VolumeController

object AudioAdPlayer : PlayerControlView.ProgressUpdateListener {

    /**
     * The player lives in this object for the life of the process; releasePlayer nulls it, and
     * every accessor goes through player? so a released ad reads as no player.
     */
    @SuppressLint("StaticFieldLeak")
    private var player: ExoPlayer? = null
    /**
     * These start values are passed to each new player in initializePlayer; nothing in this object
     * reassigns them, so every ad is set up from item 0 at position 0.
     */
    private var playWhenReady = true
    private var mediaItemIndex = 0
    private var playbackPosition = 0L
    /**
     * Set in initializePlayer; the READY branch dereferences currentAudioAd with !!, so it must be
     * assigned before the player can reach READY.
     */
    private var currentAudioAd: AdRequestResult? = null
    private var currentAdResponse: AdData2? = null
    var adCounter = 0
    /**
     * Assigned in initializePlayer before the player is built, and sendEvents only runs while a
     * player exists, so its reads find the session set.
     */
    lateinit var session: AdSession
    /**
     * One listener instance is created with the object and attached to each new player.
     */
    private val playerListener = createPlayerListener()
    var progressTracker = ProgressTracker()
    var evtavioPlugin = EvtavioAdManager()
    private val audioFocusHelper = VolumeController()

    /**
     * Translates player state changes and errors into UI, progress polling and ad lifecycle
     * notifications.
     */
    class PlayerListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                ExoPlayer.STATE_BUFFERING -> {
                    AdHelper.debugLogs(
                        "player_position",
                        "changed state to ExoPlayer.STATE_BUFFERING -"
                    )
                }
                ExoPlayer.STATE_IDLE -> {
                    AdHelper.debugLogs("player_position", "changed state to ExoPlayer.STATE_IDLE -")
                }
                ExoPlayer.STATE_READY -> {
                    progressTracker.startThread()
                    // The Java language type gets a synchronous plugin callback; otherwise the
                    // event is reported from a coroutine on the main dispatcher.
                    if (EvtavioInstance.getLanguageType() == Language.JAVA) {
                        // If the process is not at least STARTED or the lifecycle pause flag is
                        // set, playback is held, yet the started notification below is still sent.
                        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || AdConfig.isLifeCyclePaused) {
                            player?.playWhenReady = false
                        }
                        evtavioPlugin.notifyAdPlayBackStarted(currentAudioAd!!)
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            AdEventReporter.adPlaybackStarted(
                                AdEvent(
                                    state = PlaybackState.STARTED,
                                    adResult = currentAudioAd
                                )
                            )
                        }
                    }
                }
                ExoPlayer.STATE_ENDED -> {
                    // Released first so the widgets, pause reasons and tracking memory are reset
                    // before completion is reported.
                    releasePlayer()
                    if (EvtavioInstance.getLanguageType() == Language.JAVA) {
                        evtavioPlugin.notifyAdPlayBackCompleted()
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            AdEventReporter.adPlaybackCompleted(AdEvent(state = PlaybackState.FINISHED))
                        }
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            AdConfig.isRequestInProgress = false

            // Unlike the state branches, failure notifies the plugin whatever the language type,
            // and also reports through AdEventReporter below.
            evtavioPlugin.notifyAdPlayBackFailed(error.toString())
            CoroutineScope(Dispatchers.Main).launch {
                // A failed ad is tracked with the skip tracking event.
                sendEvents(AdConfig.getSkipTrackingEvent())
                AdEventReporter.adPlaybackFailed(
                    AdEvent(
                        state = PlaybackState.FAILED,
                        errorMessage = error.toString()
                    )
                )
                // Released after the tracking event, as in skipAd, so sendEvents still finds the
                // player.
                releasePlayer()
            }
        }
    }

    /*
    creates a player listener object
     */
    fun createPlayerListener(): PlayerListener {
        return PlayerListener()
    }

    @SuppressLint("UnsafeOptInUsageError")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun initializePlayer(
        context: Context,
        adResponse: AdData2,
        playerView: PlayerView,
        audioAd: AdRequestResult
    ) {
        // Audio focus handling starts before the player exists, so focus requests made further
        // down have a helper to act on.
        audioFocusHelper.start(context)
        currentAudioAd = audioAd
        currentAdResponse = adResponse
        // A new session per ad, so tracking events of this ad are tied to its own session ID.
        session = AdSession(AdHelper.getSessionID(context))
        player = ExoPlayer.Builder(context).build()
        playerView.player = player
        val x = MediaItem.fromUri(adResponse.ad?.audioClip.toString())
        player?.setMediaItem(x)
        player?.playWhenReady = playWhenReady
        // Seeks to the saved start values, which here means the first item from position 0.
        player?.seekTo(mediaItemIndex, playbackPosition)
        // The listener is attached before prepare so the READY transition that prepare leads to is
        // observed.
        player?.addListener(playerListener)
        player?.prepare()
        (AdHelper.getList()[0] as TextView).setOnClickListener { onMinVolumeClick(context, it) }
        (AdHelper.getList()[3] as TextView).setOnClickListener { onSkipClick(it) }
        // Both banners lead to the same click-through; index 0 is shown for MOBILE_LEADERBOARD and
        // index 1 for MEDIUM_RECTANGLE in toggleNoAdUI.
        AdHelper.getBannerList()[0].setOnClickListener {
            onFirstBannerClick(context, it)
        }
        AdHelper.getBannerList()[1].setOnClickListener {
            onSecondBannerClick(context, it)
        }
        // Volume gate: below the threshold a skippable ad is skipped at once, while any other ad
        // is paused with PhoneVolumeLowered and the unmute prompt is shown.
        if (EvtavioInstance.getDeviceVolume(context) <
            AdHelper.getVolumeThresholdForCurrentAd()
        ) {
            if (EvtavioInstance.getAdType() == AdPlacement.SKIPPABLE) {
                evtavioPlugin.skipAd()
            } else {
                AdConfig.toggleUnMutePrompt(View.VISIBLE)
                evtavioPlugin.pauseAd(PauseReason.PhoneVolumeLowered)
                // Focus is requested again only when playback had already begun and at least one
                // pause reason is pending.
                if(evtavioPlugin.hasAdBegunPlaying() && PauseReasons.pauseReasonSize() > 0){
                    requestAudioFocus()
                }
            }
        } else {
            // Only an ad still at position 0 is set up here. It is held paused while toggleNoAdUI
            // shows the widgets, and toggleNoAdUI's scheduleResume then turns playback on from the
            // main thread. If a banner image exists but the banner size is neither
            // MEDIUM_RECTANGLE nor MOBILE_LEADERBOARD, no resume is scheduled and the ad stays
            // held.
            if (currentPlaybackPosition() == 0L) {
                player?.playWhenReady = false
                toggleNoAdUI(Toggle.TRUE, context, EvtavioInstance.getBannerType())
                requestAudioFocus()
                CoroutineScope(Dispatchers.Main).launch {
                    // Sent in one coroutine, so start is recorded before impression.
                    sendEvents(AdConfig.getStartTrackingEvent())
                    sendEvents(AdConfig.getImpressionTrackingEvent())
                }
                if (EvtavioInstance.getDeviceVolume(context) <
                    AdHelper.getVolumeThresholdForCurrentAd() &&
                    EvtavioInstance.getAdType() == AdPlacement.SKIPPABLE
                ) {
                    evtavioPlugin.skipAd()
                }
            }
        }
        VolumeController().callback(context)
    }

    /*Initiate the minimum volume click event trigger*/
    private fun onMinVolumeClick(context: Context, view: View) {
        AdHelper.setMinVolume(context)
    }

    /*Initiate the skip button click event trigger*/
    private fun onSkipClick(view: View) {
        evtavioPlugin.skipAd()
    }

    /*Initiate the small banner click event trigger*/
    private fun onFirstBannerClick(context: Context, view: View) {
        clickThrough(context)
    }

    /*Initiate the large banner click event trigger*/
    private fun onSecondBannerClick(context: Context, view: View) {
        clickThrough(context)
    }

    /*This adds the pause reason enum to the pause reason list*/
    internal fun pausePlayer(activityLifeCycleComplete: Boolean, reason: PauseReason = PauseReason.PauseMethodCalled) {
        // Does nothing when no player exists.
        player?.let { exoPlayer ->
            exoPlayer.playWhenReady = false
            // The reason is added before the coroutine reads the count, so a count of 1 means this
            // is the first pending reason. Pause tracking and stopping the poller therefore happen
            // only on the first pause and only once playback has moved past 0.
            PauseReasons.addPauseReason(reason)
            CoroutineScope(Dispatchers.Main).launch {
                if (PauseReasons.pauseReasonSize() == 1) {
                    if (player?.currentPosition != 0L) {
                        progressTracker.stopThread()
                        sendEvents(AdConfig.getPauseTrackingEvent())
                    }
                }
            }
            evtavioPlugin.notifyAdPlayBackPaused(reason)
            CoroutineScope(Dispatchers.Main).launch {
                AdEventReporter.adPlaybackPaused(AdEvent(state = PlaybackState.PAUSED, pauseReason = reason))
            }
            // With a finished lifecycle step, going to the background drops audio focus. When the
            // minimum-volume label is hidden, the ad is paused and the volume is low, a skippable
            // ad is skipped and any other ad shows the unmute prompt.
            if (activityLifeCycleComplete) {
                if (reason == PauseReason.AppInBackground) {
                    audioFocusHelper.abandonAudioFocus()
                }
                if ((AdHelper.getList()[0] as TextView).visibility == View.GONE
                    && isPaused()
                    && AdHelper.getCurrentVolume()
                    < AdHelper.getVolumeThresholdForCurrentAd()
                ) {
                    if (EvtavioInstance.getAdType() == AdPlacement.SKIPPABLE) {
                        evtavioPlugin.skipAd()
                    } else {
                        AdConfig.toggleUnMutePrompt(View.VISIBLE)
                    }
                }
            } else {
                // Otherwise focus is kept by requesting it again once the ad has begun.
                if (evtavioPlugin.hasAdBegunPlaying()) {
                    requestAudioFocus()
                }
            }
        }
    }

    /*check if ad is paused*/
    fun isPaused(): Boolean {
        player?.let {
            // Paused means playWhenReady is off, so an ad that is still buffering with
            // playWhenReady on counts as not paused; no player counts as not paused either.
            return !it.playWhenReady
        }
        return false
    }

    /*Check if ad is currently playing*/
    internal fun isPlaying(): Boolean {
        player?.let {
            return it.isPlaying
        }
        return false
    }

    /*This checks for the current playback position and returns a value in milliseconds*/
    internal fun currentPlaybackPosition(): Long {
        // Returns 0 without a player, so callers cannot tell "no player" from "not started".
        player?.let {
            player?.let {
                return it.currentPosition
            }
        }
        return 0L
    }

    /*Get the time remaining on the current ad*/
    fun getTimeRemaining(): Float {
        player?.let {
            player?.let {
                // Remaining time in seconds, for example duration 30000 ms at position 12500 ms
                // gives 17.5.
                return (it.contentDuration - it.currentPosition) / 1000f
            }
        }
        return 0f
    }

    /*checks if the ad has started playing*/
    internal fun hasAdBegunPlaying(): Boolean {
        player?.let {
            player?.let {
                // Begun means past 0 and either paused or playing, or the skip countdown label
                // (index 2) is already visible.
                if ((it.currentPosition > 0 && (isPaused() || isPlaying()))
                    || (AdHelper.getList()[2] as TextView).visibility == View.VISIBLE
                ) {
                    return true
                }
            }
        }
        return false
    }

    /*
    Schedules resumption of playback on the main thread if the ad has not started yet
     */
    internal fun scheduleResume(userAction: Boolean) {
        // Only an ad still at 0 is resumed. The player is captured now, so the coroutine acts on
        // this instance even if the field changes before it runs.
        if (currentPlaybackPosition() == 0L) {
            val myExoPlayer = player
            CoroutineScope(Dispatchers.Main).launch {
                resumePlayback(myExoPlayer, userAction)
            }
        }
    }

    // manages resumption of ad playback
    fun resumePlayback(
        exoPlayer: ExoPlayer?,
        userAction: Boolean
    ) {
        val elapseTime: Long = currentPlaybackPosition()
        // While skipping is not yet allowed the countdown label and progress bar are shown; for
        // example, a skip delay of 5000 ms at position 0 shows both.
        if (elapseTime < AdConfig.getElapsedTimeUntilSkipAllowed()) {
            (AdHelper.getList()[2] as TextView).visibility = View.VISIBLE
            (AdHelper.getProgressBarList()[0] as ProgressBar).visibility = View.VISIBLE
        }
        exoPlayer?.let {
            // Playback is switched on only when it is currently off.
            if (!it.playWhenReady) {
                exoPlayer?.playWhenReady = true
            }
        }
    }

    /*prepares the player for garbage collection*/
    internal fun releasePlayer() {
        // The widgets, pause reasons and flags are reset even when no player exists.
        val adConfigInstance = AdConfig
        adConfigInstance.toggleUnMutePrompt(View.GONE)
        toggleNoAdUI(Toggle.FALSE, null, EvtavioInstance.getBannerType())
        PauseReasons.getPauseReasonList().clear()
        adConfigInstance.isRequestInProgress = false
        // Resets the duplicate check in sendEvents, so the next ad's first event is not dropped as
        // a repeat.
        adConfigInstance.setPreviousTrackingEvent("previous")
        player?.let {
            // The poller is stopped before release because ProgressTracker.run dereferences player
            // with !!.
            progressTracker.stopThread()
            it.release()
            audioFocusHelper.abandonAudioFocus()
            player = null
        }
    }

    /*Requests for player to user audio focus on playback*/
    internal fun requestAudioFocus() {
        audioFocusHelper.requestAudioFocus()
    }

    /**Resumes ad playback when the app is in the foreground and no explicit pause is pending
     */
    internal fun resumeAdInternal(context: Context){
        // Acts only while the app is in the foreground. An explicit PauseMethodCalled reason is
        // left in place, so a pause requested through the API survives a background and foreground
        // round trip.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            (AdHelper.getList()[0] as TextView).visibility = View.GONE
            if (!PauseReasons.getPauseReasonList().contains(PauseReason.PauseMethodCalled)) {
                PauseReasons.getPauseReasonList().clear()
                startPlayer(context)
                // Mid-ad resumes notify the plugin here; from 0, startPlayer sends start and
                // impression instead.
                if (currentPlaybackPosition() > 0) {
                    evtavioPlugin.resumeAdEventBus()
                }
            }
        }
    }

    /* sends tracking events to the backend*/
    suspend fun sendEvents(event: String) {
        player?.let {
            // The comparison ignores case; when the same event arrives twice in a row, only the
            // first is posted.
            if (!event.equals(AdConfig.getPreviousTrackingEvent(), true)) {
                AdConfig.setPreviousTrackingEvent(event)
                AdHelper.debugLogs("events_to_view", "$event is and ${AdConfig.getPreviousTrackingEvent()}")
                // The snapshot records the player's current volume alongside the event.
                val p = PlayerSnapshot(false, player!!.volume)
                val redirectEndpoint = RedirectRepository()
                redirectEndpoint.sendEvents(p, event, currentAdResponse?.ad?.id.toString(), session)
            }
        }
    }

    /*Skips skippable ads once skipping is allowed*/
    internal fun skipAd(elapsedTime: Long, adType: AdPlacement, eligible: Boolean) {
        // Returns before the skip delay unless the volume is low, since low volume lifts the time
        // gate. For example, with a delay of 5000 ms and elapsed 2000 ms, a skip is refused at
        // normal volume but proceeds below the threshold.
        if (elapsedTime < AdConfig.getElapsedTimeUntilSkipAllowed() &&
            !(AdHelper.getCurrentVolume() < AdHelper.getVolumeThresholdForCurrentAd())) {
            return
        }
        if (adType == AdPlacement.SKIPPABLE) {
            // Only skippable ads are skipped, and only when the caller marks it eligible or
            // playback is paused.
            if (eligible || isPaused()) {
                evtavioPlugin.notifyAdPlayBackSkipped()
                CoroutineScope(Dispatchers.Main).launch {
                    sendEvents(AdConfig.getSkipTrackingEvent())
                    AdEventReporter.adPlaybackSkipped(
                        AdEvent(state = PlaybackState.SKIPPED)
                    )
                    // Released after the skip event so sendEvents still finds the player.
                    releasePlayer()
                }
            }
        }
    }

    /*
    This starts and resumes an ad using an exoplayer instance
     */
    internal fun startPlayer(context: Context){
        // Acts only on a player that is currently held paused.
        player?.let { exoPlayer ->
            if (!exoPlayer.playWhenReady) {
                if ((AdHelper.getList().size > 0) && player != null) {
                    (AdHelper.getList()[0] as TextView).visibility = View.GONE
                    toggleNoAdUI(Toggle.TRUE, context, EvtavioInstance.getBannerType())
                }
                val elapsedTime = currentPlaybackPosition()
                requestAudioFocus()
                if (!exoPlayer.playWhenReady) {
                    exoPlayer.playWhenReady = true
                }
                // From 0 this is the first start, so start and impression are sent and the poller
                // is left to the READY listener. Otherwise the poller is restarted and a resume
                // event is sent.
                if (elapsedTime == 0L) {
                    CoroutineScope(Dispatchers.Main).launch {
                        sendEvents(AdConfig.getStartTrackingEvent())
                        sendEvents(AdConfig.getImpressionTrackingEvent())
                    }
                } else {
                    progressTracker.startThread()
                    CoroutineScope(Dispatchers.Main).launch {
                        sendEvents(AdConfig.getResumeTrackingEvent())
                    }
                }
            }
        }
    }

    /*Use to toggle ad banners on or off */
    internal fun toggleNoAdUI(toggle: Toggle, context: Context? = null, bannerSize: BannerSize? = null) {
        // With no registered widgets, both showing and hiding are skipped.
        if (AdHelper.getList().size > 0) {
            if (Toggle.TRUE == toggle) {
                // Rewarded ads show their duration on the countdown label. Other ads show the skip
                // delay converted by getMilliToSeconds and fill the progress bar to the delay
                // divided by getMilliSecondsDivisor.
                if (EvtavioInstance.getAdType() == AdPlacement.REWARDED) {
                    try {
                        val duration: Int? = currentAudioAd?.duration?.toInt()
                        (AdHelper.getList()[2] as TextView).text =
                            duration.toString()

                    } catch (e: Exception) {
                        print(e)
                    }
                } else {
                    (AdHelper.getList()[2] as TextView).text =
                        (AdConfig.getElapsedTimeUntilSkipAllowed() / AdConfig.getMilliToSeconds()).toString()

                    (AdHelper.getProgressBarList()[0] as ProgressBar).max =
                        (AdConfig.getElapsedTimeUntilSkipAllowed() / AdHelper.getMilliSecondsDivisor()).toInt()
                    (AdHelper.getProgressBarList()[0] as ProgressBar).progress =
                        (AdConfig.getElapsedTimeUntilSkipAllowed() / AdHelper.getMilliSecondsDivisor()).toInt()
                }
                // Without a banner image, the text label at index 1 is shown instead. Each branch
                // that shows something schedules a resume, and a null context fails the !! below
                // only when an image exists.
                if (currentAdResponse?.ad?.bannerImage.isNullOrEmpty()) {
                    (AdHelper.getList()[1] as TextView).visibility =
                        View.VISIBLE
                    scheduleResume(false)
                } else {
                    if (bannerSize == BannerSize.MEDIUM_RECTANGLE) {
                        AdHelper.downloadPhoto(
                            AdHelper.getBannerList()[1] as ImageView,
                            context!!,
                            currentAdResponse?.ad?.bannerImage.toString(),
                            AdHelper.getBannerList()[1] as BannerView,
                        )
                        AdHelper.getBannerList()[1].visibility = View.VISIBLE
                        scheduleResume(false)
                    } else if (bannerSize == BannerSize.MOBILE_LEADERBOARD) {
                        AdHelper.downloadPhoto(
                            AdHelper.getBannerList()[0] as ImageView,
                            context!!,
                            currentAdResponse?.ad?.bannerImage.toString(),
                            AdHelper.getBannerList()[0] as BannerView,
                        )
                        AdHelper.getBannerList()[0].visibility = View.VISIBLE
                        scheduleResume(false)
                    }
                }
            } else {
                (AdHelper.getList()[1] as TextView).visibility =
                    View.INVISIBLE
                (AdHelper.getList()[2] as TextView).visibility = View.GONE
                (AdHelper.getProgressBarList()[0] as ProgressBar).visibility = View.GONE
                (AdHelper.getList()[3] as TextView).visibility = View.GONE

                // Hiding clears both banner slots whatever size was shown.
                AdHelper.getBannerList()[0].visibility = View.GONE
                AdHelper.getBannerList()[1].visibility = View.GONE
            }
        }
    }

    /*Sends a click through redirection endpoint url*/
    internal fun clickThrough(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            // Click-through is only requested while an ad player exists.
            if (player != null) {
                val x = RedirectRepository()
                x.getRedirectTokenResponse(context, currentAdResponse?.ad?.id.toString())
            }
        }
    }

    /*Polls playback progress and sends progress tracking events*/
    class ProgressTracker : Runnable {
        /**
         * Handler() binds to the looper of the thread that first uses AudioAdPlayer, and run is
         * posted there.
         */
        private val handler = Handler()

        override fun run() {
            // A skippable ad at low volume is skipped, and polling stops without being
            // rescheduled.
            if (EvtavioInstance.getAdType() == AdPlacement.SKIPPABLE
                && AdHelper.getCurrentVolume() <
                AdHelper.getVolumeThresholdForCurrentAd()) {
                EvtavioAdManager().skipAd()
                return
            }
            val position = player?.currentPosition
            // adProgressQuarter turns the position and duration into a tracking event name or
            // "no_action". player!! requires stopThread to run before the player is nulled, as
            // releasePlayer does.
            val str = AdHelper.adProgressQuarter(position, player!!.contentDuration)
            if (!str.equals("no_action", true)) {
                CoroutineScope(Dispatchers.Main).launch {
                    sendEvents(str)
                }
            }
            // "complete" is sent above, then polling stops for good.
            if (str.equals("complete", true)) {
                handler.removeCallbacks(this)
                return
            }
            // Reposts after 1 ms, so polling is almost continuous; the duplicate check in
            // sendEvents keeps a repeated event name from being posted twice in a row.
            handler.postDelayed(this, 1)
        }

        fun startThread() {
            handler.post(this)
        }

        fun stopThread() {
            // removeCallbacks drops every pending post of this runnable.
            handler.removeCallbacks(this)
        }
    }

    /**
     * Progress updates from the control view are ignored; ProgressTracker's polling drives
     * progress tracking instead.
     */
    override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
    }
}
