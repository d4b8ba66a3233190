/*
 * One ad unit from the session reply: its id, whether it is available, whether caching is on, and
 * an optional eCPM.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.Ecpm
import com.google.gson.annotations.SerializedName

data class SessionAdUnitConfig(
    @SerializedName("id") val id: String,
    @SerializedName("available") val available: Boolean,
    @SerializedName("caching_enabled") val cachingEnabled: Boolean,
    @SerializedName("ecpm") val ecpm: Ecpm?
)
