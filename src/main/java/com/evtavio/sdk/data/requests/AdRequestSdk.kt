/*
 * Carries the SDK's name, version and settings under explicit JSON keys of the ad request.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class AdRequestSdk(
    @SerializedName("name") val name: SdkName,
    @SerializedName("version") val version: String,
    @SerializedName("settings") val settings: AdRequestSettings
)
