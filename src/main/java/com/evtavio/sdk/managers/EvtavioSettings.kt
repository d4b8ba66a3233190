package com.evtavio.sdk.managers

import android.location.Location

import com.evtavio.sdk.data.requests.TrackingPreference

/**
 * Stores settings that are used throughout the SDK.
 */
internal class EvtavioSettings {

    var apiKey: String? = null

    var bundleId: String? = null

    var backgroundModeEnabled: Boolean = false

    /* region - Tracking preference properties. */

    /**
     * Helps to decide which advertising id is valid.
     */
    var trackingPreference = TrackingPreference.NO_ADVERTISING_ID

    private val NOT_FOUND = "NOT_FOUND"

    private val ADVERTISING_ID_EMPTY = "00000000-0000-0000-0000"
    var sendAdvertisingId: Boolean = true

    /**
     * Every id is rejected while sendAdvertisingId is false. Otherwise empty ids, the NOT_FOUND
     * marker and any id containing the zeroed pattern fail. Because the check uses contains, the
     * pattern also fails when it sits inside a longer string.
     */
    fun  isAdvertisingIdValid(advertisingId: String): Boolean {
        return (sendAdvertisingId &&
                advertisingId.isNotEmpty() &&
                advertisingId != NOT_FOUND &&
                !advertisingId.contains(ADVERTISING_ID_EMPTY))
    }

    /* end region - Tracking preference properties. */
    /* region - On device consent mode related properties. */

    var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean = false

    var sendAndroidIdAsFallback: Boolean = false

    /* end region - On device consent mode related properties. */
    /* region - Geolocation related properties. */

    var sendGeoLocation: Boolean = false

    var geoLocation: Location? = null

    /* end region - Geolocation related properties. */
    /* region - CONTEXTUAL advertisement mode properties. */

    var onlySendContextualSignals: Boolean = false

    /* end region - CONTEXTUAL advertisement mode properties. */

}
