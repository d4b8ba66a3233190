/*
 * Parses a colon-separated runtime string into three integer lists for banner, interstitial and
 * video ad units. DtBuildFeature checks ad units against these lists.
 */
package mediation

import app.util2.Logger2

internal class DtBuildRuntime {

    var bannerVariant: List<Int> = ArrayList()

    var interstitialVariant: List<Int> = ArrayList()

    var videoVariant: List<Int> = ArrayList()

    // Expects "banner:interstitial:video", each part a '_'-separated list of ints
    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d(TAG, "DTBuild: loadRuntime: runtimeData - $runtimeData")
        try {
            val splits = runtimeData.split(":")
            // Input with fewer than three parts is rejected, and parts after the third are
            // ignored, so "1:2:3:9" loads 1, 2 and 3.
            if (splits.size < 3) return false
            // An empty or non-numeric entry makes toInt throw, which is caught below. Any list
            // assigned before that entry keeps its new value.
            bannerVariant = splits[0].split("_").map { it.toInt() }
            interstitialVariant = splits[1].split("_").map { it.toInt() }
            videoVariant = splits[2].split("_").map { it.toInt() }
            Logger2.d(TAG, "DTBuild: Runtime: bannerVariant ${this.bannerVariant}")
            Logger2.d(TAG, "DTBuild: Runtime: interstitialVariant ${this.interstitialVariant}")
            Logger2.d(TAG, "DTBuild: Runtime: videoVariant ${this.videoVariant}")
            return true
        } catch (e: Exception) {
            Logger2.e(TAG, "DTBuild: Could not parse runtime of DTBuild Runtime", e)
            return false
        }
    }

    override fun toString(): String {
        // This output goes into the health report, and a trailing colon follows the video list.
        return "$bannerVariant:$interstitialVariant:$videoVariant:"
    }

    private companion object {
        const val TAG = "Mediation: Max: Feature:"
    }
}
