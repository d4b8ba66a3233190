/*
 * Three-state ad activity: idle, playing or paused.
 */
package com.evtavio.sdk.data.enums

enum class AdStatus {
    IDLE,
    PLAYING,
    PAUSED
}
