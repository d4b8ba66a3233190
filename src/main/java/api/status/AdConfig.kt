/*
 * Holds shared, mutable ad settings in a singleton: tracking event names, skip timing in
 * milliseconds, banner size labels, the maximum ad duration and a list of AdCallback listeners.
 * progressbarInput and toggleUnMutePrompt read AdHelper's divisor and text view list, so AdHelper
 * must be set up before they are called.
 */
package api.status

import ads.AdPlacement
import ad.player.AdCallback

internal object AdConfig {
    var isLifeCyclePaused = false
    var isRequestInProgress = false
    // Track events
    var startTrackingEvent = "start"
    var impressionTrackingEvent = "impression"
    var skipTrackingEvent = "skip"
    var pauseTrackingEvent = "pause"
    var resumeTrackingEvent = "resume"
    var previousTrackingEvent = "previous"
    var skipped = "Skipped"
    // Counters
    var elapsedTimeUntilSkipAllowed: Long = 5000
    var milliToSeconds: Long = 1000
    var maxAdLengthInMillis: Long = 30000
    var mobileLeaderBoard = "320*50"
    var mediumRectangle = "300*250"
    /**
     * Computed once when the object is initialised (5000 / 1000 = 5), so a later change to
     * elapsedTimeUntilSkipAllowed does not update it.
     */
    var progressbarMaxValueForSkip = (elapsedTimeUntilSkipAllowed / milliToSeconds).toInt()
    var maxDurationAD = 30

    internal val callbacks = mutableListOf<AdCallback>()

    /**
     * Returns the progress bar value for the given times and ad type
     */
    internal fun progressbarInput(startTime: Long, nowTime: Long, adType: AdPlacement): Int {
        val gamename = adType
        return if (gamename == AdPlacement.SKIPPABLE) {
            val fiveSeconds: Long = AdConfig.elapsedTimeUntilSkipAllowed
            // nowTime cancels out here, leaving elapsedTimeUntilSkipAllowed - startTime; for
            // example, startTime 2000 gives (5000 - 2000) / 60 = 50.
            val diff = (nowTime - startTime) - (nowTime - fiveSeconds)
            (diff / AdHelper.milliSecondsDivisor).toInt()
        } else {
            ((nowTime - startTime) / AdHelper.milliSecondsDivisor).toInt()
        }
    }

    /**
     * Sets the visibility of the first text view
     */
    internal fun toggleUnMutePrompt(visibility: Int) {
        // With an empty list this does nothing, so it is safe to call before any views are
        // registered.
        if (AdHelper.list.size > 0) {
            AdHelper.list[0].visibility = visibility
        }
    }
}
