/*
 * Wraps the single count a Session sends as its frequencyCap.
 */
package com.evtavio.sdk.data.requests

data class FrequencyCount(
    val count: Int
)
