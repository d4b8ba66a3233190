package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * Holds why an ad is paused; playback resumes once no reason is left.
 */
interface IAdPauseManager {
    var onFirstPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    var onAllPauseReasonsRemoved: MutableList<() -> Unit>
    var onPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    var onPauseReasonRemoved: MutableList<(PauseAdEnum) -> Unit>
    fun addPauseReason(pauseReason: PauseAdEnum)
    fun getHasPauseReasons(): Boolean
    fun hasPauseReason(pauseReason: PauseAdEnum): Boolean
    fun pauseReasonSize(): Int
    fun removeAllPauseReasons()
    fun removePauseReason(pauseReason: PauseAdEnum)
}
