/*
 * Holds the tunable settings for audio ad surfacing and fills them from a colon-separated runtime
 * string. Until a string loads, the field defaults apply. loadRuntime requires 13 leading numeric
 * segments, four of which are underscore-separated integer lists. Up to five optional trailing
 * segments follow; segment 14 is handed raw to the mediation layer rather than stored. toString
 * writes the stored values back in segment order, for health reporting.
 */
package app.audio2

import admon.mediation.AdmonMediation
import app.util2.Logger2

class AudioSurfacingConfig {
    var soundSwitch: Int = 0
    var uiSwitch = 0
    var gridCellOverlapCheck = 0
    var fallbackSwitch = 0
    var detailedTrackingSwitch = 0

    /**
     * Defaults below are used as-is whenever loadRuntime returns false before assigning, e.g. on
     * too few segments or a bad mandatory number.
     */
    var adSwitch: Int = 1
    var payerFlag: List<Int> = mutableListOf(0, 1)
    var minPuzzle: Int = 100
    var maxSelroRel: Int = 1
    var minCohort: Int = 14

    var lastAdsSwitch: List<Int> = listOf(1, 1, 1)
    var timeLastAds: List<Int> = listOf(120, 60, 10)
    var timeFromPuzzleStart = 20
    var puzzleGap = 1
    var puzzleCompletionThreshold = 70

    var optOutCoolDown = 3
    var screenSwitch: List<Int> = listOf(1)

    /**
     * Returns true only when all 13 mandatory segments parse. Example:
     * "1:0_1:100:1:14:1_1_1:120_60_10:20:1:70:3:0:1" has exactly 13 segments, so every mandatory
     * field is set and the optional fields keep their current values. An empty string splits into
     * one segment and returns false.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        try {
            // Split the runtime string by colon
            val segments = runtimeData.split(":")
            // Fewer than 13 segments returns false with no field touched.
            if (segments.size < 13) return false
            // Check that every mandatory segment parses before any field changes.
            segments.take(13).forEachIndexed { i, s -> if (i in listOf(1, 5, 6, 12)) s.split("_").forEach { it.toInt() } else s.toInt() }
            // Load the mandatory parts of the runtime string (13 parts)
            adSwitch = segments[0].toInt()
            payerFlag = segments[1].split("_").map { it.toInt() }
            minPuzzle = segments[2].toInt()
            maxSelroRel = segments[3].toInt()
            minCohort = segments[4].toInt()
            lastAdsSwitch = segments[5].split("_").map { it.toInt() }
            timeLastAds = segments[6].split("_").map { it.toInt() }
            timeFromPuzzleStart = segments[7].toInt()
            puzzleGap = segments[8].toInt()
            puzzleCompletionThreshold = segments[9].toInt()
            optOutCoolDown = segments[10].toInt()
            soundSwitch = segments[11].toInt()
            screenSwitch = segments[12].split("_").map { it.toInt() }

            // Load the optional parts of the runtime string if they exist
            if (segments.size > 13) {
                uiSwitch = segments[13].toInt()
            }
            if (segments.size > 14) {
                // Segment 14 is forwarded as text and not parsed here. The safe call skips it when
                // drasaNoListeners is null.
                AdmonMediation.instance.drasaNoListeners?.updateSelroRelGameSideRuntime(segments[14])
            }
            if (segments.size > 15) {
                gridCellOverlapCheck = segments[15].toInt()
            }

            if (segments.size > 16) {
                fallbackSwitch = segments[16].toInt()
            }
            if (segments.size > 17) {
                detailedTrackingSwitch = segments[17].toInt()
            }

            // Logging parsed values for debugging
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: adSwitch $adSwitch")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: payerFlag $payerFlag")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: minPuzzle $minPuzzle")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: maxSelroRel $maxSelroRel")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: minCohort $minCohort")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: lastAdsSwitch $lastAdsSwitch")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: timeLastAds $timeLastAds")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: timeFromPuzzleStart $timeFromPuzzleStart")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: puzzleGap $puzzleGap")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: puzzleCompletionThreshold $puzzleCompletionThreshold")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: optOutCooldown $optOutCoolDown")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: soundSwitch $soundSwitch")
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: screenSwitch $screenSwitch")
            // Optional values are logged only when their segment was present, mirroring the load
            // conditions above.
            if (segments.size > 13) {
                Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: uiSwitch $uiSwitch")
            }
            if (segments.size > 15) {
                Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: gridCellOverlapCheck $gridCellOverlapCheck")
            }
            if (segments.size > 16) {
                Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: fallbackSwitch $fallbackSwitch")
            }
            if (segments.size > 17) {
                Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: detailedTrackingSwitch $detailedTrackingSwitch")
            }

            return true
        } catch (e: java.lang.Exception) {
            Logger2.e("Audio:", "AudioSurfacing: Could not parse runtime of Audio Ads Surfacing Runtime", e)
        }
        return false
    }

    /**
     * List fields print in Kotlin list form such as "[0, 1]", not with underscores, and segment 14
     * is not included. The result is therefore not a string loadRuntime would accept.
     */
    override fun toString(): String {
        return "$adSwitch:$payerFlag:$minPuzzle:$maxSelroRel:$minCohort:$lastAdsSwitch:" +
                "$timeLastAds:$timeFromPuzzleStart:$puzzleGap:$puzzleCompletionThreshold:$optOutCoolDown:$soundSwitch:$screenSwitch:" +
                "$uiSwitch:$gridCellOverlapCheck:$fallbackSwitch:$detailedTrackingSwitch"
    }
}
