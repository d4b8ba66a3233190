package com.evtavio.sdk.data.enums

/**
 * Whether an ad request or an ad playback failed.
 */
enum class FailureReason {
    /**
     * Only two cases, and no specific cause is carried here.
     */
    REQUEST_FAILED,
    PLAYBACK_FAILED
}
