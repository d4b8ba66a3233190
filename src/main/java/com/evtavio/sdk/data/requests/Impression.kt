package com.evtavio.sdk.data.requests

import com.evtavio.sdk.data.models.Moment
import com.google.gson.annotations.SerializedName

/**
 * This is the object that describes typical field in the object “Impression”.
 *
 * @param test (Boolean) Test mode - if creative does not affect publisher and user statistics.
 * @param cached (Boolean)  Is creative or response cached.
 * @param contentRating (String) Rating from content rating meta tag
 * @param adUnit (Object) type of ad unit: skip_after_30 - skip after 30 seconds; skippable - skip. possible; nonstop
 * @param moments (List) List of Moment objects.
 * @param creative (Object) Creative object.
 */
data class Impression(
    val test: Boolean,
    val cached: Boolean,
    @SerializedName("content_rating")
    val contentRating: String?,
    @SerializedName("ad_unit")
    val adUnit: AdRequestAdUnit,
    val creative: Creative,
    val moments: List<Moment>,
)
