/*
 * Groups several ad ids under one ad unit, plus a duration.
 */
package com.evtavio.sdk.data.callbacks

open class EvtavioAdSequence(
    val adUnit: String,
    val ids: List<String>,
    val duration: Float,
)
