/*
 * Parses a "##"-separated runtime string whose segments each hold nine colon-separated fields. It
 * adopts the first segment whose variant list the user is eligible for. Until a segment is adopted
 * the fields keep their defaults, and runtimeId stays -1.
 */
package mediation.multibanner

import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.UserEligibility

internal class MultipleBannerConfig {
    var eligibleDiff = 0
    /**
     * -1 is the default until a runtime supplies a value.
     */
    var minMemoryAvailable = -1
    var maxBannerAdUnits = 3
    var refreshInterval = 10
    var reloadInterval = 10
    var bannerThreshold = 2
    var trackingFraction = 1.0
    var payerFlag: List<Int> = mutableListOf(0, 1)
    /**
     * Index of the adopted segment; loadRuntime reports success only when it is not -1.
     */
    var runtimeId = -1

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Mediation: Max: Feature:", "MultipleBanner: loadRuntime: runtimeData - $runtimeData")

        try {
            // Trailing empty segments are removed, so "a##b##" yields two segments.
            val runtimes = runtimeData.split(Regex("##")).dropLastWhile { it.isEmpty() }.toTypedArray()

            // At least two segments are required, which the feature's "cont##var" string normally
            // gives.
            if (runtimes.size < 2) return false

            //@formatter:off
            //Format: eligibleVariants:eligibleDiff:minMemoryAvailable:maxBannerAdUnits:refreshInterval:reloadInterval:bannerThreshold:trackingFraction:payerFlag
            //@formatter:on

            loop@ for (i in runtimes.indices) {
                // Blank segments are skipped rather than treated as malformed.
                if (!AdmonAdUtils.isValidString(runtimes[i])) continue

                val fields = runtimes[i].split(":")

                // Any segment that is checked and has fewer than nine fields fails the whole load,
                // even if a later segment would match; extra fields are ignored.
                if (fields.size < 9) return false

                // For "1_2:0:-1:3:10:10:2:1.0:0_1" this gives variants [1, 2], and a non-numeric
                // entry throws and is caught below.
                val variants: List<Int> = fields[0].split("_").map { it.toInt() }

                if (UserEligibility.isUserVariantEligible(2, variants)) {
                    runtimeId = i
                    eligibleDiff = fields[1].toInt()
                    minMemoryAvailable = fields[2].toInt()
                    maxBannerAdUnits = fields[3].toInt()
                    refreshInterval = fields[4].toInt()
                    reloadInterval = fields[5].toInt()
                    bannerThreshold = fields[6].toInt()
                    trackingFraction = fields[7].toDouble()
                    payerFlag = fields[8].split("_").map { it.toInt() }

                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: eligibleDiff $eligibleDiff")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: minMemoryAvailable $minMemoryAvailable")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: maxBannerAdUnits $maxBannerAdUnits")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: refreshInterval $refreshInterval")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: reloadInterval $reloadInterval")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: bannerThreshold $bannerThreshold")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: trackingFraction $trackingFraction")
                    Logger2.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: payerFlag $payerFlag")
                    // Segments after the first eligible one are neither parsed nor validated.
                    break@loop
                }
            }
        } catch (e: Exception) {
            // Number-format errors from any field land here and return false.
            Logger2.e("Mediation: Max: Feature:", "MultipleBanner: Could not parse runtime of CachingMultipleBanner", e)
            return false
        }

        return runtimeId != -1
    }

    /**
     * Emits the same field order as the runtime format minus the variant list, for health
     * reporting.
     */
    override fun toString(): String = "$eligibleDiff:$minMemoryAvailable:$maxBannerAdUnits:$refreshInterval:$reloadInterval:$bannerThreshold:$trackingFraction:$payerFlag"
}
