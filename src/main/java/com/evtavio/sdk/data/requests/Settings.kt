package com.evtavio.sdk.data.requests

/**
 * The SDK settings sent with the session request.
 */
data class Settings(
    val backgroundMode: Boolean,
    val sendGeoLocation: Boolean,
    val sendConsentStrings: Boolean,
    val trackingPreference: TrackingPreference
)
