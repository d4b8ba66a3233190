package com.evtavio.sdk.data.requests

/**
 * The user's first language and the others in their order, as BCP 47 tags.
 */
data class Languages(
    val preferred: String,
    val others: List<String>
)
