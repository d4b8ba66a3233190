package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * Pixels of the ad itself, apart from its creative: acknowledged fires once the ad is cached.
 */
data class TrackingEvents(
    @SerializedName("acknowledged") val acknowledged: List<String>
)
