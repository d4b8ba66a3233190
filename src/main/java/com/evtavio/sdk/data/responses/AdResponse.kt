/*
 * Describes one ad as Gson reads it from JSON, with each property filled from the key named in its
 * SerializedName annotation.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.Ecpm
import com.google.gson.annotations.SerializedName

/**
 * Nested JSON objects are read into their own types.
 */
data class AdResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("ecpm")
    val ecpm: Ecpm,
    @SerializedName("creative")
    val creative: AdCreative,
    @SerializedName("verification")
    val verification: Verification,
    @SerializedName("tracking_events")
    val trackingEvents: TrackingEvents,
    @SerializedName("features")
    val features: Features
)
