/*
 * Holds one flag, serialized by Gson under the key allow_markup.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class CompanionBanner(
    @SerializedName("allow_markup")
    val allowMarkup: Boolean
)
