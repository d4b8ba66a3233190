package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The device as sent with a session or ad request. Null fields are left out of the JSON.
 */
data class Device(
    val id: String?,
    @SerializedName("third_party_id") val thirdPartyId: ThirdPartyDeviceID?,
    val platform: Platform,
    val type: DeviceType,
    val model: String,
    val orientation: Orientation,
    val languages: Languages,
    val location: Location?,
    val audio: Audio,
    val network: Network
)
