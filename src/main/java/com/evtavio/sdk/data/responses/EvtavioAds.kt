/*
 * Bundles the ad unit with the list of ads Gson reads for it.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class EvtavioAds(
    @SerializedName("id")
    val id: String,
    @SerializedName("ad_unit")
    val adUnit: AdResponseAdUnit,
    @SerializedName("ads")
    val ads: List<AdResponse>
)
