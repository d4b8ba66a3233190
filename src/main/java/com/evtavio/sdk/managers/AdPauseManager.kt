/*
 * Keeps a set of distinct reasons for pausing ads and notifies listener lists when it changes.
 * Adding the first reason fires onFirstPauseReasonAdded before onPauseReasonAdded. Removing the
 * last reason clears the list and fires onAllPauseReasonsRemoved before onPauseReasonRemoved.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IAdPauseManager

class AdPauseManager : IAdPauseManager {
    private val pauseReasonList = mutableListOf<PauseAdEnum>()
    override var onFirstPauseReasonAdded = mutableListOf<(PauseAdEnum) -> Unit>()
    override var onAllPauseReasonsRemoved = mutableListOf<() -> Unit>()
    override var onPauseReasonAdded = mutableListOf<(PauseAdEnum) -> Unit>()
    override var onPauseReasonRemoved = mutableListOf<(PauseAdEnum) -> Unit>()

    override fun addPauseReason(pauseReason: PauseAdEnum) {
        // A repeated reason is ignored, so each reason is stored at most once and a duplicate add
        // fires no callbacks.
        if (hasPauseReason(pauseReason)) {
            return
        }
        pauseReasonList.add(pauseReason)

        if (pauseReasonSize() == 1) {
            onFirstPauseReasonAdded.forEach { it(pauseReason) }
        }

        onPauseReasonAdded.forEach { it(pauseReason) }
    }

    override fun getHasPauseReasons(): Boolean {
        return pauseReasonList.isNotEmpty()
    }

    override fun hasPauseReason(pauseReason: PauseAdEnum): Boolean {
        return pauseReasonList.contains(pauseReason)
    }

    override fun pauseReasonSize(): Int {
        return pauseReasonList.size
    }

    /**
     * Fires onAllPauseReasonsRemoved even when the list was already empty, and never calls
     * onPauseReasonRemoved for the entries it clears.
     */
    override fun removeAllPauseReasons() {
        pauseReasonList.clear()
        onAllPauseReasonsRemoved.forEach { it() }
    }

    override fun removePauseReason(pauseReason: PauseAdEnum) {
        if (!hasPauseReason(pauseReason)) {
            return
        }
        pauseReasonList.remove(pauseReason)

        if (pauseReasonSize() == 0) {
            removeAllPauseReasons()
        }

        onPauseReasonRemoved.forEach { it(pauseReason) }
    }
}
