/*
 * Keeps a shared list of pause reasons without duplicates. Adding a reason that is already listed,
 * or removing one that is absent, changes nothing.
 */
package ad.player

import ad.pause.PauseReason

object PauseReasons {

    var pauseReasonList: MutableList<PauseReason> = mutableListOf<PauseReason>()

    internal fun addPauseReason(reason: PauseReason) {
        if (!pauseReasonList.contains(reason)) {
            pauseReasonList.add(reason)
        }
    }

    internal fun pauseReasonSize(): Int {
        return pauseReasonList.size
    }

    internal fun popPauseReason(reason: PauseReason) {
        if (pauseReasonList.contains(reason)) {
            pauseReasonList.remove(reason)
        }
    }
}
