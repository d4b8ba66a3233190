package com.evtavio.sdk.data.requests

/**
 * The app the ads are shown in: the publisher's bundle id, the package name and its version.
 */
data class App(
    val id: String?,
    val bundle: String,
    val version: String
)
