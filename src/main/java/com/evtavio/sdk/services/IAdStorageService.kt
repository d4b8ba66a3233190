package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * The cached ads of each ad unit that caches.
 */
internal interface IAdStorageService {
    val cachedAdSequences: Map<String, List<InternalAudioAd>>
    fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>?
    fun cachedAdSequenceExists(adUnitId: String): Boolean
    fun exists(adUnitId: String): Boolean
    fun updateCachedAdUnit(adUnitId: String, adSequence: MutableList<InternalAudioAd>)
    fun setCachedAdUnits(cachedAdUnits: List<String>)
}
