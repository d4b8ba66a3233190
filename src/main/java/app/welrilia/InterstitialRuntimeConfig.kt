/*
 * Parses a colon-separated runtime string into four interstitial settings and can render them back
 * in the same colon-joined form. The fields keep their defaults of 0 and empty strings until a
 * load succeeds, and toString gives the form that callers compare with the raw input.
 */
package app.welrilia

import app.util2.Logger

class InterstitialRuntimeConfig {

    var interstitialStartPuzzle: Int = 0
    var interstitialPuzzleBucket: String = ""
    var interstitialFrequency: String = ""
    var interstitialCooldown: String = ""

    /**
     * Returns false without changing any field when there are fewer than four parts or the first
     * part is not an integer. A failed load therefore keeps the previous values: "3:b:c:d:e" sets
     * 3, "b", "c" and "d" and ignores the fifth part, while "x:b:c:d" fails.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d(TAG_LOG, "WelriLia: Interstitial: loadRuntime: runtimeData - $runtimeData")

        try {
            val runtimeList = runtimeData.split(":")
            if (runtimeList.size < 4) {
                return false
            }

            this.interstitialStartPuzzle = runtimeList[0].toInt()
            this.interstitialPuzzleBucket = runtimeList[1]
            this.interstitialFrequency = runtimeList[2]
            this.interstitialCooldown = runtimeList[3]

            Logger.d(TAG_LOG, "WelriLia: Interstitial: interstitialStartPuzzle $interstitialStartPuzzle")
            Logger.d(TAG_LOG, "WelriLia: Interstitial: interstitialPuzzleBucket $interstitialPuzzleBucket")
            Logger.d(TAG_LOG, "WelriLia: Interstitial: interstitialFrequency $interstitialFrequency")
            Logger.d(TAG_LOG, "WelriLia: Interstitial: interstitialCooldown $interstitialCooldown")
        } catch (e: Exception) {
            Logger.e(
                TAG_LOG,
                "WelriLia: Interstitial: error while reading runtime values ",
                e
            )
            return false
        }
        return true
    }

    /**
     * Produces the same four-part layout that loadRuntime reads, so a successful load round-trips
     * to an equivalent string.
     */
    override fun toString(): String {
        return "$interstitialStartPuzzle:$interstitialPuzzleBucket:$interstitialFrequency:$interstitialCooldown"
    }

    companion object {
        const val TAG_LOG = "Feature:"
    }
}
