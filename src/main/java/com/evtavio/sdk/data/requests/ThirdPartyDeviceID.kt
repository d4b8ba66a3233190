/*
 * A device identifier paired with the kind of id it is.
 */
package com.evtavio.sdk.data.requests

data class ThirdPartyDeviceID(
    val type: ThirdPartyDeviceIDType,
    val id: String
)
