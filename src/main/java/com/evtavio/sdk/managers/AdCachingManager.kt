/*
 * Keeps ads downloaded ahead of time for ad units that have caching enabled, using a four-state
 * machine driven by session, ad-cycle and frequency-cap callbacks registered at construction. A
 * session update records the caching-enabled units and may start a caching pass. Each pass
 * requests ads, in parallel on a background scope, for stored units that have no content and are
 * not frequency capped. Full success returns the machine to Idle and any failure schedules a
 * delayed retry. Too many retries, or no retry interval, leave it Dormant until an ad cycle
 * completes. The state, the retry counter and the capped set are shared across threads and changed
 * under this object's monitor.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdRequestCoordinator
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.services.FrequencyCapService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The managers and service passed without val are used only in init to register callbacks and are
 * not kept. The default scope uses a SupervisorJob, so one failing coroutine does not cancel the
 * scope or its other coroutines.
 */
internal class AdCachingManager(
    private val adRequestCoordinator: AdRequestCoordinator,
    private val sessionRepository: SessionRepository,
    private val adStorageService: AdStorageService,
    private val context: Context,
    adManager: AdManager,
    sessionManager: SessionManager,
    frequencyCapService: FrequencyCapService,
    private val trackingEventManager: TrackingEventManager,
    private val isTestAd: Boolean = false,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val scope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
) : CacheManagerProtocol {

    enum class CacheState {
        Idle,
        Caching,
        Retrying,
        Dormant
    }

    /**
     * Changed only through transitionTo, which also runs the entry handler of the new state.
     */
    private var state: CacheState = CacheState.Idle
    /**
     * Counts delayed retries since the last reset; Idle entry and any successful ad fetch set it
     * back to zero.
     */
    private var retryAttempts: Int = 0
    private var timerJob: Job? = null
    /**
     * Holds units that reached their frequency cap in a pass so that later passes skip them until
     * a cap reset, Idle entry or a successful fetch clears the set.
     */
    private val frequencyCappedUnits: MutableSet<String> = mutableSetOf()

    override var onCachedAdDownloaded: MutableList<CachedAdDownloadedCallback> = mutableListOf()

    init {
        sessionManager.onSessionUpdateSuccess.add { onSessionUpdateSuccess() }
        adManager.onAdCycleCompleted.add { status, sequence -> onAdCycleCompleted(status, sequence) }
        adManager.onAdCycleStatusChanged.add { status, sequence -> onAdCycleStatusChanged(status, sequence) }
        frequencyCapService.onFrequencyCapResetCallbacks.add { onFrequencyCapReset() }
    }

    // -------------------------------------------------------------------------
    // State transition handlers
    // -------------------------------------------------------------------------

    private fun onIdleEntry() {
        retryAttempts = 0
        frequencyCappedUnits.clear()
    }

    private fun onCachingEntry() {
        timerJob?.cancel()
        // The pass runs in a coroutine, so transitionTo, which holds the lock, returns before any
        // network work starts.
        scope.launch {
            val units = identifyAdUnitsToCache()
            // With nothing to fetch, the machine goes back to Idle without retrying.
            if (units.isEmpty()) {
                transitionTo(CacheState.Idle)
                return@launch
            }

            // Each unit is requested concurrently, and awaitAll waits for every result before they
            // are evaluated together.
            val results = units
                .map { unitId -> async { requestAdForUnit(unitId) } }
                .awaitAll()

            val allSucceeded = evaluateCachingResults(results)
            if (allSucceeded) {
                transitionTo(CacheState.Idle)
            } else {
                transitionTo(CacheState.Retrying)
            }
        }
    }

    private fun onDormantEntry() {
        timerJob?.cancel()
        // Nothing else to do — passive waiting
    }

    private fun onRetryingEntry() {
        // Example with maxRetries 3: a failed pass enters Retrying with 0 attempts, and each timer
        // firing increments the count before the next pass. After the third retry fails, 3 >= 3
        // and the machine goes Dormant, so there is one first try plus three retries.
        val maxRetries = sessionRepository.adCache?.maxRetries ?: 8
        if (retryAttempts >= maxRetries) {
            transitionTo(CacheState.Dormant)
            return
        }

        // A missing retry interval makes the machine Dormant instead of retrying. The value is
        // passed to delay as milliseconds, so 5000 waits five seconds.
        val retryInterval = sessionRepository.adCache?.retryInterval?.toDouble() ?: run {
            transitionTo(CacheState.Dormant)
            return
        }

        timerJob?.cancel()
        timerJob = scope.launch {
            delay(retryInterval.toLong())
            // Takes the same monitor that the @Synchronized methods use, so the increment and the
            // new pass do not interleave with other handlers.
            synchronized(this@AdCachingManager) {
                retryAttempts++
                transitionTo(CacheState.Caching)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle event handlers
    // -------------------------------------------------------------------------

    @Synchronized
    private fun onSessionUpdateSuccess() {
        val cachingEnabledUnits = sessionRepository.adUnits
            .filter { it.cachingEnabled }
            .map { it.id }
        // With no caching-enabled units, the stored unit list is left unchanged and no pass
        // starts.
        if (cachingEnabledUnits.isEmpty()) return

        adStorageService.setCachedAdUnits(cachingEnabledUnits)

        // Only an Idle machine starts a pass; a running pass, a pending retry or Dormant is left
        // alone.
        if (state == CacheState.Idle) {
            transitionTo(CacheState.Caching)
        }
    }

    private fun onAdCycleCompleted(playbackStatus: AdPlaybackStatus, adSequence: EvtavioAdSequence?) {
        // Starts a new pass from any state, including Dormant, and through the Caching entry it
        // cancels any pending retry timer.
        transitionTo(CacheState.Caching)
    }

    private fun onAdCycleStatusChanged(status: AdPlaybackStatus, adSequence: EvtavioAdSequence?) {
        when (status) {
            AdPlaybackStatus.STARTED -> {
                val adUnit = adSequence?.adUnit ?: return
                if (adStorageService.exists(adUnit)) {
                    // Once playback of a stored unit starts, that unit's stored ad list is
                    // replaced by an empty one.
                    adStorageService.updateCachedAdUnit(adUnit, mutableListOf())
                }
            }
            else -> {}
        }
    }

    @Synchronized
    private fun onFrequencyCapReset() {
        frequencyCappedUnits.clear()
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private fun getAdUnits(): List<String> =
        adStorageService.cachedAdSequences.keys.toList()

    /**
     * A unit is fetched only if it is a key of the stored sequences, adStorageService reports no
     * content for it, and it is not in the capped set.
     */
    @Synchronized
    private fun identifyAdUnitsToCache(): List<String> =
        getAdUnits().filter { unitId ->
            !adStorageService.exists(unitId) && !frequencyCappedUnits.contains(unitId)
        }

    private suspend fun requestAdForUnit(adUnitId: String): CacheResult {
        return try {
            val (result, selroRel) = adRequestCoordinator.requestAd(
                context,
                isTestAd,
                true,
                adUnitId,
                null
            )
            when (result) {
                AdRequestResult.FINISHED -> CacheResult.Success(adUnit = adUnitId, selroRel = selroRel)
                AdRequestResult.FREQUENCY_CAP_REACHED -> CacheResult.FrequencyCapReached(adUnit = adUnitId)
                else -> CacheResult.Failure(adUnit = adUnitId)
            }
        } catch (e: Exception) {
            // A thrown exception counts as an ordinary failure, so one unit's error does not make
            // awaitAll throw for the whole pass.
            CacheResult.Failure(adUnit = adUnitId)
        }
    }

    /** Returns true when no ad unit failed to cache. */
    @Synchronized
    private fun evaluateCachingResults(results: List<CacheResult>): Boolean {
        // Frequency-capped units do not count as failures, but a success with a null or empty ad
        // list does. For example, [Success with two ads, FrequencyCapReached] gives true and leads
        // to Idle, while [Success with no ads] gives false and leads to Retrying.
        var hasFailure = false
        for (result in results) {
            when (result) {
                is CacheResult.FrequencyCapReached -> {
                    frequencyCappedUnits.add(result.adUnit)
                }
                is CacheResult.Success -> {
                    if (!result.selroRel.isNullOrEmpty()) {
                        adStorageService.updateCachedAdUnit(result.adUnit, result.selroRel.toMutableList())
                        // Once the unit's ads are stored, each fetched ad sends its acknowledged
                        // tracking events.
                        result.selroRel.forEach { ad ->
                            trackingEventManager.sendTrackingRequests(ad.trackingEvents.acknowledged)
                        }
                        onSuccessfulAdRequest()
                    } else {
                        hasFailure = true
                    }
                }
                is CacheResult.Failure -> {
                    hasFailure = true
                }
            }
        }
        return !hasFailure
    }

    private fun onSuccessfulAdRequest() {
        retryAttempts = 0
        frequencyCappedUnits.clear()
        // Moves the machine only from Dormant to Idle; in any other state this method only resets
        // the counter and the capped set.
        if (state == CacheState.Dormant) {
            transitionTo(CacheState.Idle)
        }
    }

    // -------------------------------------------------------------------------
    // State machine transition
    // -------------------------------------------------------------------------

    @Synchronized
    private fun transitionTo(newState: CacheState) {
        state = newState
        when (newState) {
            CacheState.Idle -> onIdleEntry()
            CacheState.Caching -> onCachingEntry()
            CacheState.Retrying -> onRetryingEntry()
            CacheState.Dormant -> onDormantEntry()
        }
    }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    fun cleanup() {
        timerJob?.cancel()
        // Cancelling the scope stops running passes and timers, and coroutines launched into it
        // afterwards are cancelled.
        scope.cancel()
    }
}
