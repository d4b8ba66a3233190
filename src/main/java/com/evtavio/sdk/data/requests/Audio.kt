/*
 * Describes device audio for the request: an optional silent flag, the volume and whether
 * headphones are connected.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Audio(
    @SerializedName("silent") val silent: Boolean?,
    @SerializedName("volume") val volume: Float,
    @SerializedName("headphones_connected") val headphonesConnected: Boolean
)
