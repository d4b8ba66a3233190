/*
 * Holds the tunable settings for app-open ads, starting from built-in defaults that loadRuntime
 * overwrites from one colon-separated runtime string. AppOpenFeature reads these fields for its
 * eligibility, cooldown and frequency checks. It also reads enabledScreens, which only a
 * successful loadRuntime fills, to decide on which post-pause screens an ad may appear. toString
 * gives the summary that AppOpenFeature reports to the health check.
 */
package app.appopen

import app.zalrabex.AdConfigs
import app.util2.Logger2

class AppOpenConfig {
    var launchSwitch: Int
    var minCohort: Int
    var payerFlag: List<Int>
    var minPuzzle: Int
    var launchCoolDownTime: Long
    var frequencyGap: Int
    /**
     * Index 0 is the interstitial window and index 1 the rewarded-video window used by
     * AppOpenFeature.canShowAppOpen, so the list needs at least two entries or that indexing
     * throws.
     */
    var timeLastAds: List<Int>
    var minSessionDay: Int
    var puzzleGap: Int
    var itCompareSwitch: Int
    var appOpenBackfillSwitch: Int
    var itCompareMultiplier: Double
    /**
     * Only the value 1 enables the screen at the same index of AD_APP_OPEN_SURFACE_SCREEN_MAP; any
     * other value leaves it disabled.
     */
    private var screenEnableInfo: List<Int>
    var trackingSamplingRate: Double
    /**
     * Starts empty and is rebuilt only at the end of a successful loadRuntime, so before that no
     * screen counts as enabled.
     */
    var enabledScreens: MutableList<String?> = ArrayList()

    init {
        launchSwitch = 1
        minCohort = 14
        payerFlag = ArrayList(mutableListOf(0, 1))
        minPuzzle = 50
        launchCoolDownTime = 10L
        frequencyGap = 1
        timeLastAds = ArrayList(mutableListOf(120, 60))
        minSessionDay = 2
        puzzleGap = 1
        itCompareSwitch = 0
        itCompareMultiplier = 1.2
        screenEnableInfo = ArrayList(mutableListOf(1, 0, 0, 0, 0))
        appOpenBackfillSwitch = 0
        trackingSamplingRate = 1.0
    }

    /**
     * Reads fields in a fixed order from a colon-separated string; list fields use underscores, so
     * a third field of "0_1" becomes payerFlag [0, 1]. Fewer than 14 fields returns false and
     * leaves the config untouched, and fields beyond the fourteenth are ignored. A value that
     * fails to parse also returns false, but the fields assigned before it keep their new values.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        try {
            val params = runtimeData.split(":")
            if (params.size < 14) {
                return false
            }
            var idx = 0
            launchSwitch = params[idx++].toInt()
            minCohort = params[idx++].toInt()
            payerFlag =
                params[idx++].split("_").map { s -> s.toInt() }
            minPuzzle = params[idx++].toInt()
            launchCoolDownTime = params[idx++].toLong()
            frequencyGap = params[idx++].toInt()
            timeLastAds =
                params[idx++].split("_").map { s -> s.toInt() }
            minSessionDay = params[idx++].toInt()
            puzzleGap = params[idx++].toInt()
            itCompareSwitch = params[idx++].toInt()
            itCompareMultiplier = params[idx++].toDouble()
            screenEnableInfo =
                params[idx++].split("_").map { s -> s.toInt() }
            appOpenBackfillSwitch = params[idx++].toInt()
            trackingSamplingRate = params[idx].toDouble()

            // update enabled screens
            enabledScreens.clear()
            // Clearing first stops screens from an earlier load from lingering; for example,
            // screenEnableInfo [1, 0, 1] yields the entries at map positions 0 and 2.
            for ((i, e) in screenEnableInfo.withIndex()) {
                if (e == 1) {
                    enabledScreens.add(AdConfigs.AD_APP_OPEN_SURFACE_SCREEN_MAP[i])
                }
            }
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: launchSwitch $launchSwitch")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: minCohort $minCohort")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: payerFlag $payerFlag")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: minPuzzle $minPuzzle")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: launchCoolDownTime $launchCoolDownTime")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: frequencyGap $frequencyGap")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: timeLastAds $timeLastAds")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: minSessionDay $minSessionDay")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: puzzleGap $puzzleGap")
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: itCompareSwitch $itCompareSwitch")
            Logger2.d(
                "Mediation: Max: Feature:",
                "AppOpen: Runtime: itCompareMultiplier $itCompareMultiplier"
            )
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: screenEnableInfo $screenEnableInfo")
            Logger2.d(
                "Mediation: Max: Feature:",
                "AppOpen: Runtime: appOpenBackfillSwitch $appOpenBackfillSwitch"
            )
            Logger2.d(
                "Mediation: Max: Feature:",
                "AppOpen: Runtime: trackingSamplingRate $trackingSamplingRate"
            )
            Logger2.d("Mediation: Max: Feature:", "AppOpen: Runtime: enabledScreens $enabledScreens")
        } catch (e: Exception) {
            Logger2.e("Mediation: Max: Feature:", "AppOpen: Could not parse runtime of App Open Runtime", e)
            return false
        }
        return true
    }

    /**
     * Joins the fields up to appOpenBackfillSwitch with colons; lists print in bracketed form such
     * as [0, 1], not the underscore form that loadRuntime reads.
     */
    override fun toString(): String {
        return "" + launchSwitch + ":" + minCohort + ":" + payerFlag + ":" + minPuzzle + ":" + launchCoolDownTime + ":" +
            frequencyGap + ":" + timeLastAds + ":" + minSessionDay + ":" + puzzleGap + ":" +
            itCompareSwitch + ":" + itCompareMultiplier + ":" + screenEnableInfo + ":" +
            appOpenBackfillSwitch
    }
}
