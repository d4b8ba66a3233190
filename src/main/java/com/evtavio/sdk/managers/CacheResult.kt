/*
 * Describes a cache download's outcome for one ad unit: success with an optional ad list, failure,
 * or frequency cap reached.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.models.InternalAudioAd

internal sealed class CacheResult {
    data class Success(val adUnit: String, val selroRel: List<InternalAudioAd>?) : CacheResult()
    data class Failure(val adUnit: String) : CacheResult()
    data class FrequencyCapReached(val adUnit: String) : CacheResult()
}
