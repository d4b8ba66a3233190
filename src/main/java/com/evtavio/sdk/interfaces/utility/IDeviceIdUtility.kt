/*
 * Picks the device id to send from a raw id, the settings and an optional advertising id; the
 * result may be null.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.managers.EvtavioSettings

internal interface IDeviceIdUtility {
    fun getDeviceId(deviceId: String?, evtavioSettings: EvtavioSettings, advertisingId: ThirdPartyDeviceID?): String?
}
