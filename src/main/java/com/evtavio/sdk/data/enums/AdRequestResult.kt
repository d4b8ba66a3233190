/*
 * Outcomes of an ad request; UNKNOWN is declared first, so its ordinal is zero.
 */
package com.evtavio.sdk.data.enums

enum class AdRequestResult {
    UNKNOWN,
    FINISHED,
    NO_AD_AVAILABLE,
    FREQUENCY_CAP_REACHED,
    INVALID_AD_UNIT,
    AD_UNIT_NOT_FOUND,
    DEVICE_NOT_AUDIBLE,
    FAILED,
    SKIPPABLE_REQUEST_VOLUME_NOT_AUDIBLE,
}
