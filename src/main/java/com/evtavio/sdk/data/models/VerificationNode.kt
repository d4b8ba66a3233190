/*
 * Holds a verification vendor, its resource and parameters, which may be null.
 */
package com.evtavio.sdk.data.models

internal data class VerificationNode(
    val vendor: String,
    val resource: String,
    val parameters: String?
)
