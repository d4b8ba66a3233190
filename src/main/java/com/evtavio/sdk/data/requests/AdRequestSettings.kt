/*
 * Holds the SDK settings for the request; its one flag is sent as background_mode.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class AdRequestSettings(
    @SerializedName("background_mode") val backgroundMode: Boolean
)
