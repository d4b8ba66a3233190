package com.evtavio.sdk.data.requests

/**
 * Which device id the SDK may send, as the outgoing-signal flags decide.
 */
enum class TrackingPreference {
    CONTEXTUAL,
    NO_ADVERTISING_ID,
    ADVERTISING_ID,
    ADVERTISING_ID_WITH_ANDROID_ID_FALLBACK,
    ADVERTISING_ID_ONLY_WITH_CONSENT
}
