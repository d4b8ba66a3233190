/*
 * The operating system name and version string that a Device reports.
 */
package com.evtavio.sdk.data.requests

data class Platform(
    val name: PlatformName,
    val version: String
)
