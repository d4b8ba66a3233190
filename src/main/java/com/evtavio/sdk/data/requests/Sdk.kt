/*
 * The SDK's name, its version string and the Settings it runs with.
 */
package com.evtavio.sdk.data.requests

data class Sdk(
    val name: SdkName,
    val version: String,
    val settings: Settings
)
