package com.evtavio.sdk.data.requests

/**
 * The session an ad request belongs to, with the ads shown in it so far.
 */
data class Session(
    val id: String,
    val frequencyCap: FrequencyCount
)
