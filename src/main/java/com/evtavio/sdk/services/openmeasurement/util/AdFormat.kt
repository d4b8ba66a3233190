/*
 * Lists two ad formats, rewarded and skippable, tagged 0 and 1.
 */
package com.evtavio.sdk.services.openmeasurement.util

internal enum class AdFormat(value: Int) {
    rewarded(0),
    skippable(1)
}
