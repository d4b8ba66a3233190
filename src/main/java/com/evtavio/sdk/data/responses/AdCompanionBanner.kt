package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * The banner shown while an ad plays: an image URL or HTML markup, where a tap leads, and its
 * impression and click pixels.
 */
data class AdCompanionBanner(
    @SerializedName("url") val url: String?,
    @SerializedName("markup") val markup: String?,
    @SerializedName("clickthrough_url") val clickthroughUrl: String?,
    @SerializedName("tracking_events") val trackingEvents: BannerTrackingEvents?
)
