/*
 * Groups the strings that Gson reads for each audio playback event, each from its snake_case JSON
 * key, such as first_quartile into firstQuartile.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * Each event maps to a list, so one event can carry several entries, and an empty list holds none
 * for that event.
 */
data class AudioTrackingEvents(
    @SerializedName("attempt_start") val attemptStart: List<String>,
    @SerializedName("impression") val impression: List<String>,
    @SerializedName("start") val start: List<String>,
    @SerializedName("first_quartile") val firstQuartile: List<String>,
    @SerializedName("midpoint") val midpoint: List<String>,
    @SerializedName("third_quartile") val thirdQuartile: List<String>,
    @SerializedName("complete") val complete: List<String>,
    @SerializedName("pause") val pause: List<String>,
    @SerializedName("resume") val resume: List<String>,
    @SerializedName("cancel") val cancel: List<String>,
    @SerializedName("skip") val skip: List<String>,
    @SerializedName("stop") val stop: List<String>,
    @SerializedName("mute") val mute: List<String>,
    @SerializedName("unmute") val unmute: List<String>
) {}
