/*
 * The reply to a playback interval ping, with an optional status string.
 */
package com.evtavio.sdk.data.responses

data class PlayBackEventResponse(
    val status: String?
)
