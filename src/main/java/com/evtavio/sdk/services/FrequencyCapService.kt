package com.evtavio.sdk.services

import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.repositories.SessionRepository

/**
 * Counts the ads played in this session, for each ad unit and in all. The counts go with every ad
 * request, and start again from zero once the session's frequency cap interval has passed since
 * the first ad counted; then the reset callbacks run.
 */
internal class FrequencyCapService(
    private val sessionRepository: SessionRepository,
    private val handler: Handler = Handler(Looper.getMainLooper())
) {
    private val adCounts = mutableMapOf<String, Int>()
    private val reset = Runnable { resetCounts() }
    private var resetScheduled = false

    val onFrequencyCapResetCallbacks: MutableList<() -> Unit> = mutableListOf()

    @Synchronized
    fun getAdCountForUnit(adUnitId: String): Int = adCounts[adUnitId] ?: 0

    @Synchronized
    fun getTotalAdCounts(): Int = adCounts.values.sum()

    @Synchronized
    fun incrementAdCount(adUnitId: String) {
        adCounts[adUnitId] = getAdCountForUnit(adUnitId) + 1
        if (!resetScheduled) {
            resetScheduled = true
            handler.postDelayed(reset, sessionRepository.frequencyCap.resetInterval)
        }
    }

    private fun resetCounts() {
        synchronized(this) {
            adCounts.clear()
            resetScheduled = false
        }
        onFrequencyCapResetCallbacks.forEach { it() }
    }

    fun close() {
        handler.removeCallbacks(reset)
        onFrequencyCapResetCallbacks.clear()
    }
}
