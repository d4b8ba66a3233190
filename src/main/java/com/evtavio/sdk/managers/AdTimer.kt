/*
 * Drives ad playback timing by posting itself to a Handler (the main looper by default) about
 * every 16 ms. Elapsed time comes from the wall-clock start time, and countdown, progress,
 * quartile, delay and completion are reported through the callback fields. setAd must be called
 * before startTimer, because run returns without rescheduling when no ad is set, and stopTimer
 * clears the ad. Pausing records the elapsed time and removes the pending post. Resuming shifts
 * startTime back by that amount, so elapsed time continues from where it stopped.
 */
package com.evtavio.sdk.managers

import android.os.Handler
import android.os.Looper

import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Manages timing for ad playback including countdown, progress, quartiles, and delays
 */
internal class AdTimer(
    private val amDebug: IAMDebug,
    private val handler: Handler = Handler(Looper.getMainLooper())
) : Runnable {

    /**
     * True from startTimer until stopTimer; run, pauseTimer and resumeTimer do nothing once it is
     * false.
     */
    private var isRunning = false
    private var isPaused = false
    private var startTime: Long = 0
    private var elapsedTimeWhenPaused: Long = 0
    private var currentAd: InternalAudioAd? = null
    /**
     * Tracking events already sent in this run, so each quartile and Complete fires at most once
     * until startTimer or stopTimer clears the set.
     */
    private val firedQuartiles = mutableSetOf<TrackingEvent>()
    /**
     * Once either delay flag is set, countdown updates stop for the rest of the run.
     */
    private var skipDelayTriggered = false
    private var muteDelayTriggered = false
    /**
     * Bucket size in ms for quartile matching; with 60 and the 6-bucket tolerance, each quartile
     * window spans about 360 ms.
     */
    private var milliSecondsDivisor: Int = 60

    // Callbacks
    var onCountdownUpdate: ((Long) -> Unit)? = null
    var onProgressUpdate: ((Float) -> Unit)? = null
    var onQuartileEvent: ((TrackingEvent) -> Unit)? = null
    var onSkipDelayReached: (() -> Unit)? = null
    var onMuteDelayReached: (() -> Unit)? = null
    var onTimerCompleted: (() -> Unit)? = null

    fun startTimer() {
        try {
            startTime = System.currentTimeMillis()
            elapsedTimeWhenPaused = 0
            isRunning = true
            isPaused = false
            firedQuartiles.clear()
            skipDelayTriggered = false
            muteDelayTriggered = false

            // The first tick runs later on the handler's looper, not inside this call.
            handler.post(this)
            amDebug.log("AdTimer started for ad: ${currentAd?.id}")
        } catch (e: Exception) {
            amDebug.log("Error starting AdTimer: ${e.message}")
        }
    }

    fun stopTimer() {
        try {
            isRunning = false
            isPaused = false
            // Drops the pending tick so no further callbacks fire from this timer.
            handler.removeCallbacks(this)
            currentAd = null
            firedQuartiles.clear()
            amDebug.log("AdTimer stopped")
        } catch (e: Exception) {
            amDebug.log("Error stopping AdTimer: ${e.message}")
        }
    }

    fun pauseTimer() {
        if (isRunning && !isPaused) {
            elapsedTimeWhenPaused = getCurrentElapsedTime()
            isPaused = true
            handler.removeCallbacks(this)
            amDebug.log("AdTimer paused")
        }
    }

    fun resumeTimer() {
        if (isRunning && isPaused) {
            // Example: paused at 4000 ms elapsed and resumed at wall time T, startTime becomes
            // T-4000, so the next tick reads 4000 ms again.
            startTime = System.currentTimeMillis() - elapsedTimeWhenPaused
            isPaused = false
            handler.post(this)
            amDebug.log("AdTimer resumed")
        }
    }

    fun setAd(ad: InternalAudioAd) {
        this.currentAd = ad
    }

    private fun getCurrentElapsedTime(): Long {
        return if (isPaused) {
            elapsedTimeWhenPaused
        } else {
            System.currentTimeMillis() - startTime
        }
    }

    override fun run() {
        if (!isRunning || isPaused) return

        // Without an ad the loop ends and is not rescheduled.
        val ad = currentAd ?: return

        try {
            val elapsedTime = getCurrentElapsedTime()
            val totalDuration = ad.creative.duration

            // Check if ad is complete
            if (elapsedTime >= totalDuration) {
                // Checked first, so the tick that reaches the duration emits no countdown,
                // progress, quartile or delay callbacks before completing.
                completeTimer()
                return
            }

            // Update countdown
            val initialCountdown = ad.features.countdown.initialValue
            if (initialCountdown > 0 && !skipDelayTriggered && !muteDelayTriggered) {
                // Example: initialValue 5000 and 3200 ms elapsed leave 1800 ms, reported as 1
                // through integer division; negative remainders are clamped to 0.
                val remainingTime = initialCountdown - elapsedTime
                val countdownSeconds = (remainingTime / 1000).coerceAtLeast(0)
                onCountdownUpdate?.invoke(countdownSeconds)
            }

            // Update progress
            val progressDuration = ad.features.progressBar.duration
            val progressInitial = ad.features.progressBar.initialValue
            // Reports the share of progressInitial still remaining relative to progressDuration.
            // Example: initialValue 10000, duration 10000 and 2500 ms elapsed give 75. The result
            // is clamped to 0..100, and a non-positive duration reports 0.
            val progressPercent = if (progressDuration > 0) {
                val elapsed = (progressInitial - elapsedTime).coerceAtLeast(0)
                ((elapsed.toFloat() / progressDuration) * 100).coerceIn(0f, 100f)
            } else {
                0f
            }
            onProgressUpdate?.invoke(progressPercent)

            // Check quartiles
            checkAndFireQuartileEvent(elapsedTime, totalDuration)

            // Check delays
            checkAndFireDelayEvents(elapsedTime, ad)

            // Schedule next update
            handler.postDelayed(this, 16)

        } catch (e: Exception) {
            amDebug.log("Error in AdTimer run: ${e.message}")
        }
    }

    /**
     * Example: a 30000 ms ad gives floors 125, 250 and 375, so FirstQuartile can fire from 7500 to
     * 7859 ms. The when handles only the first matching window per tick.
     */
    private fun checkAndFireQuartileEvent(currentPosition: Long, totalDuration: Long) {
        // Positions are compared in units of milliSecondsDivisor with a tolerance of 6 units
        val firstFloor = totalDuration / 4 / milliSecondsDivisor
        val midFloor = totalDuration / 2 / milliSecondsDivisor
        val thirdFloor = 3 * totalDuration / 4 / milliSecondsDivisor
        val currentFloor = currentPosition / milliSecondsDivisor

        when {
            currentFloor >= firstFloor && currentFloor < firstFloor + 6 -> {
                val event = TrackingEvent.FirstQuartile
                if (!firedQuartiles.contains(event)) {
                    firedQuartiles.add(event)
                    onQuartileEvent?.invoke(event)
                }
            }

            currentFloor >= midFloor && currentFloor < midFloor + 6 -> {
                val event = TrackingEvent.Midpoint
                if (!firedQuartiles.contains(event)) {
                    firedQuartiles.add(event)
                    onQuartileEvent?.invoke(event)
                }
            }

            currentFloor >= thirdFloor && currentFloor < thirdFloor + 6 -> {
                val event = TrackingEvent.ThirdQuartile
                if (!firedQuartiles.contains(event)) {
                    firedQuartiles.add(event)
                    onQuartileEvent?.invoke(event)
                }
            }
        }

        // Complete event: within 11ms of end (not at position 0)
        if (currentPosition >= (totalDuration - 11) && currentPosition != 0L) {
            val event = TrackingEvent.Complete
            if (!firedQuartiles.contains(event)) {
                firedQuartiles.add(event)
                onQuartileEvent?.invoke(event)
            }
        }
    }

    /**
     * A delay of 0 fires on the first tick; each delay fires once per run.
     */
    private fun checkAndFireDelayEvents(elapsedTime: Long, ad: InternalAudioAd) {
        // Check skip delay
        val skipDelay = ad.features.skip.delay
        if (!skipDelayTriggered && elapsedTime >= skipDelay) {
            skipDelayTriggered = true
            onSkipDelayReached?.invoke()
            amDebug.log("Skip delay reached: ${skipDelay}ms")
        }

        // Check mute delay
        val muteDelay = ad.features.mute.delay
        if (!muteDelayTriggered && elapsedTime >= muteDelay) {
            muteDelayTriggered = true
            onMuteDelayReached?.invoke()
            amDebug.log("Mute delay reached: ${muteDelay}ms")
        }
    }

    private fun completeTimer() {
        try {
            // Stopping first means onTimerCompleted sees a stopped timer with no ad, and a restart
            // from inside the callback is not undone afterwards.
            stopTimer()
            onTimerCompleted?.invoke()
            amDebug.log("AdTimer completed")
        } catch (e: Exception) {
            amDebug.log("Error completing AdTimer: ${e.message}")
        }
    }

    fun cleanup() {
        try {
            stopTimer()
        } catch (e: Exception) {
            amDebug.log("Error during AdTimer cleanup: ${e.message}")
        }
    }
}
