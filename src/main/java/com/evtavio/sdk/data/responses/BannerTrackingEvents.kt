/*
 * A companion banner's impression and click pixel URLs, held as two non-nullable lists.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class BannerTrackingEvents(
    @SerializedName("impression") val impression: List<String>,
    @SerializedName("click") val click: List<String>
)
