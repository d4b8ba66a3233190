/*
 * Derives the device identifier sent with requests by passing the given id joined with "Evtavio"
 * to ApplicationUtility.hashString with the key "SHA-1". Settings can suppress the id entirely,
 * and then null is returned.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IDeviceIdUtility
import com.evtavio.sdk.managers.EvtavioSettings

internal class DeviceIdUtility(private val amDebug: IAMDebug) : IDeviceIdUtility {
    private var encryptionSha1Key = "SHA-1"
    private var sdkName = "Evtavio"

    override fun getDeviceId(deviceId: String?,  evtavioSettings: EvtavioSettings, advertisingId: ThirdPartyDeviceID?): String? {
        if (evtavioSettings.onlySendContextualSignals) return null
        // All three conditions must hold; a supplied advertising id still lets the hashed id
        // through.
        if (evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers && evtavioSettings.sendAdvertisingId && advertisingId == null) return null

        // A null deviceId still yields "nullEvtavio" through the template. If hashing throws,
        // this unhashed concatenation is returned.
        var uniqueDeviceId: String? = "$deviceId$sdkName"

        try {
            uniqueDeviceId = ApplicationUtility.hashString(encryptionSha1Key, "$deviceId$sdkName", amDebug)
        } catch (exception: Exception) {
            amDebug.log("Failed to encrypt the device id: ${exception.message}")
        }

        return uniqueDeviceId
    }
}
