package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * The audio file of an ad, its length in milliseconds, its tracking pixels and its companion
 * banner, if it has one.
 */
data class AdCreative(
    @SerializedName("url") val url: String,
    @SerializedName("duration") val duration: Long,
    @SerializedName("tracking_events") val trackingEvents: AudioTrackingEvents?,
    @SerializedName("companion_banner") val companionBanner: AdCompanionBanner?
)
