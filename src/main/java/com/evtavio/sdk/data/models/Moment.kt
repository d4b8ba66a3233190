/*
 * Pairs an amid with an optional custom event name, which defaults to null.
 */
package com.evtavio.sdk.data.models

class Moment(
    val amid: String,
    val customEventName: String? = null
)
