/*
 * Holds two non-null strings, type and id, compared together for equality.
 */
package com.evtavio.sdk.data.requests

data class CustomUser(
    val type: String,
    val id: String
)
