/*
 * Parses a runtime string as an integer into bannerStartPuzzle, logs the result, and reports
 * whether parsing succeeded; toString returns the parsed value.
 */
package ads.surfacing.banner

import util.Logger2

class BannerRuntimeConfig {
    /**
     * Stays -1 until a parse succeeds, and is left unchanged when parsing fails.
     */
    var bannerStartPuzzle = -1

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "WelriLia: Banner: loadRuntime: runtimeData - $runtimeData")
        try {
            // Non-numeric input such as "abc" makes toInt throw, which the catch turns into false.
            this.bannerStartPuzzle = runtimeData.toInt()
            Logger2.d("Feature:", "WelriLia: Banner: bannerStartPuzzle $bannerStartPuzzle")
            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "WelriLia: Banner: error while reading runtime values ", e)
            return false
        }
    }

    override fun toString(): String {
        return bannerStartPuzzle.toString()
    }
}
