package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * How often a failed caching pass is retried, and after how many milliseconds.
 */
data class AdCache(
    @SerializedName("max_retries") val maxRetries: Int,
    @SerializedName("retry_interval") val retryInterval: Long?
)
