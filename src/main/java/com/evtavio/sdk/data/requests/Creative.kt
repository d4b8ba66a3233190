/*
 * Wraps a required CompanionBanner, which Gson serializes under the companion_banner key.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Creative(
    @SerializedName("companion_banner")
    val companionBanner: CompanionBanner,
)
