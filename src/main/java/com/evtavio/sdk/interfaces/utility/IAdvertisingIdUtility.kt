/*
 * A suspending lookup that builds a typed device id, or null, from the advertising id, device id
 * and COPPA flag.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

interface IAdvertisingIdUtility {
    suspend fun fetchAdvertisingId(
        advertisingId: String,
        deviceId: String?,
        coppaApplies: Boolean?
    ): ThirdPartyDeviceID?
}
