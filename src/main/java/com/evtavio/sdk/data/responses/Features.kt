package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * How an ad plays: the countdown, the progress bar, when skip and mute appear (milliseconds into
 * the ad) and the lowest volume (0 to 1) it plays at.
 */
data class Features(
    @SerializedName("countdown") val countdown: Countdown,
    @SerializedName("progress_bar") val progressBar: ProgressBar,
    @SerializedName("skip") val skip: Delay,
    @SerializedName("mute") val mute: Delay,
    @SerializedName("playback") val playback: Playback
) {
    data class Countdown(@SerializedName("initial_value") val initialValue: Long)

    data class ProgressBar(
        @SerializedName("duration") val duration: Long,
        @SerializedName("initial_value") val initialValue: Long
    )

    data class Delay(@SerializedName("delay") val delay: Long)

    data class Playback(@SerializedName("volume_threshold") val volumeThreshold: Float)
}
