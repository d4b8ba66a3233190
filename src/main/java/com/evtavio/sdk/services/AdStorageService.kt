/*
 * Holds per-ad-unit lists of cached audio ads in a map that exists only after setCachedAdUnits has
 * been called with at least one unit id. Before that, reads see nothing and updateCachedAdUnit is
 * silently ignored.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class AdStorageService(
    private val amDebug: IAMDebug
) : IAdStorageService {

    companion object {
        private const val TAG = "AdStorageService"
    }

    @Volatile private var _cachedAdSequences: MutableMap<String, MutableList<InternalAudioAd>>? = null

    override val cachedAdSequences: Map<String, List<InternalAudioAd>>
        get() = _cachedAdSequences ?: emptyMap()

    /**
     * Returns a snapshot list, so later changes to the stored list are not reflected in it.
     */
    override fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>? =
        _cachedAdSequences?.get(adUnitId)?.toList()

    override fun cachedAdSequenceExists(adUnitId: String): Boolean =
        _cachedAdSequences?.containsKey(adUnitId) == true

    /**
     * Unlike cachedAdSequenceExists, which is true for any registered unit, this needs at least
     * one stored ad.
     */
    override fun exists(adUnitId: String): Boolean =
        _cachedAdSequences?.get(adUnitId)?.isNotEmpty() == true

    /**
     * Replaces the whole list for the unit and can add units never registered through
     * setCachedAdUnits.
     */
    override fun updateCachedAdUnit(adUnitId: String, adSequence: MutableList<InternalAudioAd>) {
        _cachedAdSequences?.put(adUnitId, adSequence)
    }

    override fun setCachedAdUnits(cachedAdUnits: List<String>) {
        if (cachedAdUnits.isEmpty()) {
            amDebug.log("$TAG: Failure to set cached ad units: No cached ad units provided.")
            return
        }
        // Replaces any earlier map, dropping its ads; duplicate ids collapse to one key and
        // insertion order is kept.
        _cachedAdSequences = cachedAdUnits.associateWithTo(LinkedHashMap<String, MutableList<InternalAudioAd>>()) { mutableListOf() }
    }
}
