package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.data.requests.ThirdPartyDeviceIDType
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.managers.EvtavioSettings

internal class AdvertisingIdUtility(private val evtavioSettings: EvtavioSettings, private val amDebug: IAMDebug): IAdvertisingIdUtility {
    /* LOCALS */
    private val trackingPreferencesUtility = TrackingPreferencesUtility()
    private val ENCRYPTION_MD5 = "md5"

    /**
     * Checks run in precedence order: COPPA, contextual-only, the send flag, a valid GAID, then
     * the hashed Android ID. The first rule that matches decides the result.
     */
    override suspend fun fetchAdvertisingId(
        advertisingId: String,
        deviceId: String?,
        coppaApplies: Boolean?
    ): ThirdPartyDeviceID? {
        /* Set generated Tracking Preferences based on the current consent */
        evtavioSettings.trackingPreference = trackingPreferencesUtility.getTrackingPreferences(
            evtavioSettings.onlySendContextualSignals,
            evtavioSettings.sendAdvertisingId,
            evtavioSettings.sendAndroidIdAsFallback,
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
        );


        /* If the COPPA is true then send no IDs */
        if (coppaApplies == true){
            return null
        }
        /* Send contextual */
        if (evtavioSettings.onlySendContextualSignals) {
            /* Send null value */
            return null
        }

        /* If is not choosing for Send Advertising ID */
        if (!evtavioSettings.sendAdvertisingId) {
            return null
        }

        /* If the Advertising ID is valid */
        if (evtavioSettings.isAdvertisingIdValid(advertisingId)) {
            return ThirdPartyDeviceID(ThirdPartyDeviceIDType.GAID, advertisingId)
        }

        /* Check for Android ID as fallback */
        if (deviceId != null && evtavioSettings.sendAndroidIdAsFallback) {
            // The Android ID is sent only as an MD5 hex digest. If hashing fails, the value is an
            // empty string, not null.
            return ThirdPartyDeviceID(ThirdPartyDeviceIDType.ANDROID_ID_MD5, ApplicationUtility.hashString(ENCRYPTION_MD5, deviceId, amDebug))
        }

        /* Default response */
        return null
    }


}
