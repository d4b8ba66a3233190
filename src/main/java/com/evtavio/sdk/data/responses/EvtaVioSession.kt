/*
 * Pairs a session id with its configuration, both read by Gson.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class EvtaVioSession(
    @SerializedName("id")
    val id: String,
    @SerializedName("configuration")
    val configuration: SessionConfiguration
) {
}
