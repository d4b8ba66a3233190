/*
 * Plays one audio ad at a time on an ExoPlayer, driven by pause reasons from the pause manager and
 * reported through callback lists. playAd builds and prepares a player if none exists, fires
 * onAdReadyToPlay, then cancels, holds or starts playback depending on the volume threshold and
 * any pending pause reasons. The three pause-manager lambdas, registered in init and removed in
 * unsubscribeCallbacks, pause on the first reason, may skip on lowered volume, and resume once all
 * reasons are gone. Skip, cancel, stop, player error and adFinishedPlayback all end in
 * releasePlayerAndQueueCompletion, which releases the player, resets the shared flags and notifies
 * onAdPlaybackCompleted.
 */
package com.evtavio.sdk.managers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IExoPlayerBuilder
import com.evtavio.sdk.interfaces.utility.ILifecycleOwner
import com.evtavio.sdk.interfaces.utility.IMediaItem
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

internal class PlaybackManager(
    private val exoPlayerView: IExoPlayerView,
    val amDebug: IAMDebug,
    private val lifecycleOwnerWrapper: ILifecycleOwner,
    private val exoPlayerBuilderWrapper: IExoPlayerBuilder,
    private val mediaItem: IMediaItem,
    private val pauseManager: IAdPauseManager,
    private val evtavioSettings: EvtavioSettings,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler
) : IPlaybackManager {

    /**
     * Stays 0 in the shown code and is passed to seekTo as the media item index, matching the
     * single item set on the player.
     */
    private var currentItem = 0

    /**
     * Set true when playback actually starts (initializePlayer or startPlayer) and cleared in
     * playbackCompleted; gates pausing, skipping, cancelling and the started event.
     */
    private var adHasBegunPlaying = false
    /**
     * Holds the result between releasing the player and running playbackCompleted, and is cleared
     * right after so a result is reported once.
     */
    private var pendingPlaybackResult: AdPlaybackResult? = null

    /**
     * Set in initializePlayer even if building the player threw, so resumePausedAd can start an ad
     * that was held before it began.
     */
    internal var adReadyToPlay = false
        set(value) {
            field = value
        }

    /**
     * Lets skipAd ignore the skip delay; set by the volume-lowered path and reset in
     * playbackCompleted.
     */
    private var canSkipAd = false

    override var player: ExoPlayer? = null

    /**
     * Seconds left, for example contentDuration 30000 ms and position 12500 ms give 17.5F; 0F when
     * there is no player.
     */
    internal val timeRemaining: Float
        get() {
            return player?.let {
                (it.contentDuration - it.currentPosition) / 1000F
            } ?: 0F
        }

    private fun getMediaItem(audioAd: InternalAudioAd): MediaItem {
        return mediaItem.fromUriWithDuration(audioAd.creative.url, audioAd.creative.duration)
    }

    internal var audioAd: InternalAudioAd? = null
    /**
     * Each list is invoked in insertion order by forEach; callers add and remove their own
     * lambdas.
     */
    override var onAdReadyToPlay: MutableList<(InternalAudioAd) -> Unit> = arrayListOf()
    override var onAdPlaybackStarted: MutableList<(InternalAudioAd) -> Unit> = arrayListOf()
    override var onAdPlaybackCompleted: MutableList<(AdPlaybackResult, String) -> Unit> = arrayListOf()
    override var onAdResume: MutableList<() -> Unit> = arrayListOf()

    override var onAdPaused: MutableList<(PauseAdEnum) -> Unit> = arrayListOf()

    /**
     * Runs for every pause reason added; only PhoneVolumeLowered on a started, skippable ad acts,
     * setting canSkipAd first so skipAd bypasses the skip delay.
     */
    private val onPauseReasonAdded: (PauseAdEnum) -> Unit = { pauseAdEnum: PauseAdEnum ->
        try {
            if (adHasBegunPlaying && audioAd != null) {
                if (audioAd!!.isSkippable() && (pauseAdEnum == PauseAdEnum.PhoneVolumeLowered)) {
                    canSkipAd = true
                    skipAd()
                }
            }
        } catch (exception: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "PlaybackManager: exception while pausing ad: ${exception.message}"
                ), audioAd?.id
            )
            amDebug.log("Caught exception while pausing ad: ${exception.message}")
        }
    }

    /**
     * Pauses when the first reason arrives, except the volume-lowered case on a skippable ad,
     * which onPauseReasonAdded handles by skipping instead of pausing.
     */
    private val onFirstPauseReasonAdded: (PauseAdEnum) -> Unit = { pauseAdEnum: PauseAdEnum ->
        if (adHasBegunPlaying) {
            if (audioAd == null || !audioAd!!.isSkippable() || (pauseAdEnum != PauseAdEnum.PhoneVolumeLowered)) {
                try {
                    amDebug.print("Ad is paused, reason: $pauseAdEnum.")
                    pausePlayer(pauseAdEnum)
                } catch (exception: Exception) {
                    errorHandler.recordError(
                        UnknownError(
                            message = "PlaybackManager: exception while pausing ad: ${exception.message}"
                        ), audioAd?.id
                    )
                    amDebug.log("Caught exception while pausing ad: ${exception.message}")
                }
            }
        }
    }

    /**
     * resumeAdInternal only notifies onAdResume listeners; resumePausedAd restarts the player
     * regardless of lifecycle, and the state listener then holds playback again if the app is not
     * started and background mode is off.
     */
    private val onAllPauseReasonsRemoved: () -> Unit = {
        if (adHasBegunPlaying) {
            amDebug.print("Ad is resumed.")
        }
        try {
            resumeAdInternal()
            resumePausedAd()
        } catch (exception: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "PlaybackManager: exception while resuming ad: ${exception.message}"
                ), audioAd?.id
            )
            amDebug.log("Caught exception while resuming ad: ${exception.message}")
        }
    }

    // Id of the ad whose playback-started event has been sent, or empty.
    private var playbackEventSent: String = ""

    /**
     * Registers with the pause manager at construction; the lambdas are stored in vals so
     * unsubscribeCallbacks can remove the same instances.
     */
    init {
        pauseManager.onAllPauseReasonsRemoved.add(onAllPauseReasonsRemoved)
        pauseManager.onFirstPauseReasonAdded.add(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
    }

    private fun currentPlaybackPosition(): Long {
        return player?.currentPosition ?: 0L
    }

    /**
     * Runs the stored completion once and clears it; does nothing when no result is pending.
     */
    private fun executePendingPlaybackCompletion() {
        pendingPlaybackResult?.let { result ->
            playbackCompleted(result)
            pendingPlaybackResult = null
        }
    }

    /**
     * Read by the state listener to keep playWhenReady false; cleared only in resumePausedAd.
     */
    var isLifeCyclePaused = false
        set(value) {
            field = value;
        }

    /**
     * Volume saved by the first muteAd, so repeated mutes don't overwrite it with 0; cleared for
     * each new ad and after unmuting.
     */
    private var previousVolume: Float? = null

    /**
     * Stores the ad, builds the player only when none exists (an existing player keeps its media
     * item), announces readiness, then applies the volume check and decides whether to start.
     */
    private fun initializePlayer(context: Context, audioAd: InternalAudioAd) {
        this.audioAd = audioAd
        this.bannerSize = audioAd.bannerSize.toInternal()

        previousVolume = null

        if (player == null) {
            try {
                player = exoPlayerBuilderWrapper.build(context).apply {
                    exoPlayerView.setPlayer(this)
                    setMediaItem(getMediaItem(audioAd))
                    // Inside apply the player field is still null, so currentPlaybackPosition()
                    // returns 0 and this seeks to the start.
                    seekTo(currentItem, currentPlaybackPosition())
                    // The listener is attached before prepare so the state changes caused by
                    // preparation reach it.
                    addListener(playbackStateListener)
                    prepare()
                }
            } catch (e: Exception) {
                errorHandler.recordError(
                    UnknownError(
                        message = "PlaybackManager: exception while initializing player: ${e.message}"
                    ), audioAd.id
                )
                amDebug.log("An error occurred while initializing audio manager: ${e.message}")
            }
        }

        // Readiness is announced even when the build above failed and player is null.
        adReadyToPlay = true;
        onAdReadyToPlay.forEach { it(audioAd) }

        // For example threshold 0.3 and volume 0.1: skippable or background ads are cancelled
        // (allowed because playback hasn't begun), rewarded ads return here without starting.
        if (volumeService.currentVolume < audioAd.features.playback.volumeThreshold) {

            if (audioAd.isSkippable() || audioAd.isBackground()) {
                cancelAd()
                return
            }

            if (audioAd.isRewarded()) {
                pausePlayer(PauseAdEnum.PhoneVolumeLowered)
                return
            }
        }

        // Only a player at position 0 is started here; playWhenReady is cleared first so nothing
        // plays before the decision. With pause reasons present the ad stays held, and
        // adReadyToPlay lets the all-reasons-removed callback start it later.
        if (currentPlaybackPosition() == 0L) {
            player?.playWhenReady = false
            if (volumeService.currentVolume < audioAd.features.playback.volumeThreshold && audioAd.isSkippable()) {
                skipAd()
            } else if (pauseManager.getHasPauseReasons()) {
                pausePlayer()
            } else {
                adHasBegunPlaying = true
                player?.play()
            }
        }
    }

    /**
     * False when there is no player.
     */
    internal val isPaused: Boolean
        get() {
            return (player?.let { !it.playWhenReady } ?: false)
        }

    var onMuteStateChanged: MutableList<(Boolean) -> Unit> = arrayListOf()

    override fun muteAd() {
        player?.let { player ->
            if (previousVolume == null) {
                previousVolume = player.volume
            }
            player.volume = 0F
            onMuteStateChanged.forEach { it(true) }
        }
    }

    /**
     * Does nothing until the ad has begun; listeners receive PauseMethodCalled when no reason is
     * given.
     */
    internal fun pausePlayer(reason: PauseAdEnum = PauseAdEnum.PauseMethodCalled) {
        if (adHasBegunPlaying) {
            player?.pause()
            onAdPaused.forEach { it(reason) }
        }
    }

    override fun playAd(context: Context, audioAd: InternalAudioAd) {
        initializePlayer(context, audioAd)
    }

    /**
     * Converted from the ad's banner size each time an ad is initialized.
     */
    private var bannerSize: InternalBannerSize = InternalBannerSize.NO_BANNER

    /**
     * The field is nulled only after release returns; if release throws, the reference is kept and
     * the error recorded.
     */
    internal fun releasePlayer() {
        try {
            player?.let {
                it.release()
                player = null
            }
        } catch (exception: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "PlaybackManager: exception while releasing player: ${exception.message}"
                ), audioAd?.id
            )
            amDebug.log("Caught exception while releasing exoPlayer: ${exception.message}")
        }
    }

    /**
     * Entry point for reporting an external result such as FINISHED; STATE_ENDED itself only
     * releases the player.
     */
    fun adFinishedPlayback(adPlaybackResult: AdPlaybackResult) {
        releasePlayerAndQueueCompletion(adPlaybackResult)
    }

    /**
     * Cancelling is allowed only for a loaded ad that hasn't begun; otherwise it logs and returns.
     */
    internal fun cancelAd() {
        if (audioAd == null) {
            amDebug.print("Can't cancel ad, there is no ad ready to play.")
            return
        }

        if (adHasBegunPlaying) {
            amDebug.print("Can't cancel ad, the ad is already playing.")
            return
        }

        releasePlayerAndQueueCompletion(AdPlaybackResult.CANCELED)
    }

    /**
     * Refuses unless the ad has begun and is skippable; before the delay it also needs canSkipAd,
     * e.g. delay 5000 against position 3200 is refused.
     */
    internal fun skipAd() {
        try {
            if (!adHasBegunPlaying) {
                amDebug.log("Can't skip ad, there is no ad playing.")
                return
            }

            if (audioAd?.isSkippable() != true) {
                amDebug.log("Ad is not skippable.")
                return
            }

            // Falls back to 0 (skip allowed at once) when features or skip is null; the delay is
            // compared with the position in milliseconds.
            val canSkipAfter: Long =
                if (audioAd != null && audioAd!!.features != null && audioAd!!.features.skip != null) audioAd!!.features.skip.delay else 0L

            if (currentPlaybackPosition() < canSkipAfter && !canSkipAd) {
                amDebug.log("Can't skip ad, the skip button hasn't appeared yet.")
                return
            }

            releasePlayerAndQueueCompletion(AdPlaybackResult.SKIPPED)
        } catch (exception: Exception) {
            amDebug.log("An error occurred while skipping the ad: ${exception.message}")
            errorHandler.recordError(
                UnknownError(
                    message = exception.message
                ), audioAd?.id
            )
        }
    }

    /**
     * STOPPED is reported only once the started event was sent; otherwise cancelAd runs, which
     * itself refuses if playback has begun.
     */
    internal fun stopAd() {
        if (adHasBegunPlaying && playbackEventSent.isNotEmpty()) {
            releasePlayerAndQueueCompletion(AdPlaybackResult.STOPPED)
        } else {
            cancelAd()
        }
    }

    /**
     * Notifies resume listeners only when background mode is on or the lifecycle is at least
     * STARTED, and only after the started event was sent; it does not touch the player.
     */
    private fun resumeAdInternal() {
        if (evtavioSettings.backgroundModeEnabled || lifecycleOwnerWrapper.getCurrentState().isAtLeast(
                Lifecycle.State.STARTED
            )
        ) {
            if (adHasBegunPlaying && playbackEventSent.isNotEmpty()) {
                onAdResume.forEach { it() }
            }
        }
    }

    private fun resumePausedAd() {
        isLifeCyclePaused = false

        if (adHasBegunPlaying || adReadyToPlay) {
            startPlayer()
        }
    }

    /**
     * Seeks to the current position of the same item, so playback resumes where it stopped, and
     * marks the ad as begun.
     */
    private fun startPlayer() {
        player?.apply {
            seekTo(currentItem, currentPlaybackPosition())
            play()
            if (!adHasBegunPlaying) {
                adHasBegunPlaying = true;
            }
        }
    }

    /**
     * Created once so the same instance is attached to each player.
     */
    private val playbackStateListener: Player.Listener = playbackStateListener()

    private fun playbackStateListener() = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                ExoPlayer.STATE_IDLE,
                ExoPlayer.STATE_BUFFERING,
                ExoPlayer.STATE_READY -> {
                    try {
                        // Holds playback when the app is below STARTED or lifecycle-paused, unless
                        // background mode is enabled.
                        if (!evtavioSettings.backgroundModeEnabled && (!lifecycleOwnerWrapper.getCurrentState().isAtLeast(
                                Lifecycle.State.STARTED
                            ) || isLifeCyclePaused)
                        ) {
                            player?.playWhenReady = false
                        }

                        // Sends onAdPlaybackStarted once per ad id: playbackEventSent is compared
                        // with the current id and cleared in playbackCompleted.
                        if (!pauseManager.getHasPauseReasons() && adHasBegunPlaying && !getPlaybackEventSent(audioAd?.id)) {
                            amDebug.log("Ad playback started.")

                            audioAd?.let { ad ->
                                onAdPlaybackStarted.forEach { it(ad) }
                            }

                            setPlaybackEventSent(audioAd?.id)
                        }
                    } catch (exception: Exception) {
                        errorHandler.recordError(
                            UnknownError(
                                message = "PlaybackManager: exception while exoPlayer state changed: ${exception.message}"
                            ), audioAd?.id
                        )
                        amDebug.log("Caught exception while exoPlayer state changed ${exception.message}")
                    }
                }
                // Releases the player without reporting a completion.
                ExoPlayer.STATE_ENDED -> {
                    releasePlayer()
                }
            }
        }

        // Records the error with its code, then completes the ad as FAILED, which
        // playbackCompleted doesn't log.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            errorHandler.recordError(
                UnknownError(
                    message = "PlaybackManager: exception while exoPlayer error: ${error.message} error code: ${error.errorCode}"
                ), audioAd?.id
            )
            releasePlayerAndQueueCompletion(AdPlaybackResult.FAILED)
        }
    }

    /**
     * The result is stored before release and reported after it; releasePlayer catches its own
     * errors, so completion still runs.
     */
    private fun releasePlayerAndQueueCompletion(adPlaybackResult: AdPlaybackResult) {
        pendingPlaybackResult = adPlaybackResult
        releasePlayer()
        executePendingPlaybackCompletion()
    }

    /**
     * Resets the flags so the next ad starts clean; audioAd is kept, so listeners get its id, or
     * an empty string when there is no ad.
     */
    private fun playbackCompleted(adPlaybackResult: AdPlaybackResult) {
        adHasBegunPlaying = false

        canSkipAd = false

        adReadyToPlay = false

        setPlaybackEventSent(null)

        when (adPlaybackResult) {
            AdPlaybackResult.SKIPPED -> amDebug.log("Ad skipped.")
            AdPlaybackResult.FINISHED -> amDebug.log("Ad finished.")
            AdPlaybackResult.CANCELED -> amDebug.log("Ad canceled.")
            AdPlaybackResult.STOPPED -> amDebug.log("Ad stopped.")
            else -> {}
        }

        onAdPlaybackCompleted.forEach { it(adPlaybackResult, audioAd?.id ?: "") }
    }

    /**
     * Clears only the ad; player, flags and the pending result are left as they are.
     */
    fun resetPlayer() {
        this.audioAd = null
    }

    private fun getPlaybackEventSent(adId: String?): Boolean {
        return this.playbackEventSent == adId
    }

    private fun setPlaybackEventSent(id: String?) {
        this.playbackEventSent = id ?: ""
    }

    /**
     * Restores the volume saved by muteAd, or 1F when none was saved, then clears the saved value.
     */
    fun unmuteAd() {
        player?.let { player ->
            player.volume = previousVolume ?: 1F
            previousVolume = null
            onMuteStateChanged.forEach { it(false) }
        }
    }

    /**
     * Removes the same lambda instances registered in init, then releases the player.
     */
    fun unsubscribeCallbacks() {
        pauseManager.onAllPauseReasonsRemoved.remove(onAllPauseReasonsRemoved)
        pauseManager.onFirstPauseReasonAdded.remove(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        releasePlayer()
    }
}
