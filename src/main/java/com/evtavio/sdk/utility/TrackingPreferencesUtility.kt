package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.TrackingPreference

class TrackingPreferencesUtility {
    /**
     * The device id the flags allow, the contextual-only flag first.
     */
    fun getTrackingPreferences(
        onlySendContextualSignals: Boolean,
        sendAdvertisingId: Boolean,
        sendAndroidIdAsFallback: Boolean,
        doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
    ): TrackingPreference = when {
        onlySendContextualSignals -> TrackingPreference.CONTEXTUAL
        !sendAdvertisingId -> TrackingPreference.NO_ADVERTISING_ID
        doNotSendAnyDeviceIdsForNonConsentedUsers -> TrackingPreference.ADVERTISING_ID_ONLY_WITH_CONSENT
        sendAndroidIdAsFallback -> TrackingPreference.ADVERTISING_ID_WITH_ANDROID_ID_FALLBACK
        else -> TrackingPreference.ADVERTISING_ID
    }
}
