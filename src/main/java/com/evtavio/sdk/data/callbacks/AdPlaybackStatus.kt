/*
 * Playback states, covering failure, pause and resume, and several ways of ending.
 */
package com.evtavio.sdk.data.callbacks

enum class AdPlaybackStatus {
    FAILED,
    STARTED,
    PAUSED,
    RESUMED,
    SKIPPED,
    STOPPED,
    CANCELED,
    FINISHED
}
