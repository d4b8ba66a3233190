/*
 * Terminal outcomes of playing an ad, with a muted variant of FINISHED.
 */
package com.evtavio.sdk.data.enums

enum class AdPlaybackResult {
    FINISHED,
    FINISHED_MUTED,
    STOPPED,
    SKIPPED,
    FAILED,
    CANCELED
}
