package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * After how many milliseconds the session's ad counts start again from zero.
 */
data class FrequencyCapConfig(
    @SerializedName("reset_interval") val resetInterval: Long
)
