/*
 * The connection bandwidth type and carrier name, either of which may be null.
 */
package com.evtavio.sdk.data.requests

data class Network(
    val type: Bandwidth?,
    val carrier: String?
)
