/*
 * A request device object that holds only an id, which may be null.
 */
package com.evtavio.sdk.data.requests

data class EventDevice(
    val id: String?
)
