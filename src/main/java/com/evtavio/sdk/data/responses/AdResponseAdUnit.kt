/*
 * Holds the ad unit a response was served for, read by Gson from JSON keys such as banner_size.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.Placement
import com.google.gson.annotations.SerializedName

data class AdResponseAdUnit(
    @SerializedName("id")
    val id: String,
    @SerializedName("placement")
    val placement: Placement,
    @SerializedName("banner_size")
    val bannerSize: BannerSize) {}
