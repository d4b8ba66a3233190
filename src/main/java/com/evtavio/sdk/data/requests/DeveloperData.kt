/*
 * An optional custom user plus a list of custom attribute strings.
 */
package com.evtavio.sdk.data.requests

data class DeveloperData(
    val customUser: CustomUser?,
    val customAttributes: List<String>
)
