/*
 * Holds tunable settings for an interstitial caching feature, starting from built-in defaults that
 * loadRuntime can overwrite from a delimited config string. loadRuntime splits the string into
 * runtimes and picks the first one whose user-percent list passes
 * UserEligibility.isUserVariantEligible. It then copies that runtime's fields by position into the
 * public vars. runtimeId stays -1 until a runtime is chosen, and the boolean result reflects that.
 * Callers that read fields without a successful load get the defaults, and toString joins the
 * current values with ":" for logging.
 */
package app.caching

import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.UserEligibility

class CachingRuntimeConfig {
    /**
     * Stays -1 until loadRuntime picks a runtime, then holds that runtime's index in the "##"
     * split. The index counts every segment, including ones skipped as invalid.
     */
    var runtimeId: Int = -1
    var payerEligibleDiff: MutableList<Int> = mutableListOf(-1, 14)
    var minMemoryAvailable: Int = 500
    var maxInterstitialAdUnits: Int = 3
    var adLoadedBuckets: List<Int> = listOf(0, 1, 2)
    var priceHistImps: Int = 25
    var floorSwitch: Int = 0
    var bucketFloorMultiplier: List<List<Double>> = listOf(listOf(0.0, 0.5), listOf(0.9, 1.0), listOf(1.2, 1.2))
    var bucketCeilMultiplier: List<List<Double>> =
        listOf(listOf(4.0, 2.0), listOf(6.0, 5.0), listOf(100.0, 10.0))
    var bucketReloadCap: List<Int> = listOf(2, 4, 5)
    var payerEligibleDiffForVi: List<Int> = listOf(0, 0)
    var payerEligibleDiffForRv: List<Int> = listOf(0, 0)
    var minW2eDauDaysForRv: List<Int> = listOf(2, 2)
    var maxAvgW2eDauDaysForRv: List<Double> = listOf(0.9, 0.9)
    var payerMultiplierForRv: List<Double> = listOf(0.3, 0.4)
    var minFloorSwitchForRv: Int = 1
    var reloadAdUnits: MutableList<String> = mutableListOf("IT0", "IT1", "IT2")
    var reloadAdUnitCount: Int = 1
    var reloadCpmThreshold: Double = 0.0
    var excludeCountry: List<String> = listOf("-1")
    /**
     * Private, so only loadRuntime writes it and only toString reads it within this class.
     */
    private var v3FixSwitch: List<Int> = listOf(1, 1)
    var timeToInitialize: Int = 30

    // Runtimes are separated by "##"; each runtime holds 22 ":"-separated fields,
    // the first of which lists the user variants the runtime applies to.
    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Mediation: Max: Feature:", "ITCachingV3: loadRuntime: runtimeData - $runtimeData")

        try {
            val runtimes = runtimeData.split("##")
            // A string with fewer than three segments, such as "a##b", is rejected before any
            // field or runtimeId changes.
            if (runtimes.size < 3) {
                return false
            }

            for (i in runtimes.indices) {
                if (AdmonAdUtils.isValidString(runtimes[i])) {
                    val params = runtimes[i].split(":")
                    // One short runtime aborts the whole load with false, even if a later runtime
                    // would be valid and eligible. Fields past index 21 are ignored.
                    if (params.size < 22) {
                        return false
                    }

                    // For example "10_20" becomes [10, 20]. A non-numeric part throws
                    // NumberFormatException, which the catch below turns into a false result.
                    val userPercents = params[0].split("_").map { it.toInt() }
                    if (UserEligibility.isUserVariantEligible(1, userPercents)) {
                        // Fields are assigned one by one. If a later parse throws, runtimeId and
                        // the fields already assigned keep their new values even though the method
                        // returns false.
                        runtimeId = i

                        // Rebuilt as a new mutable list, so any list reference a caller held
                        // earlier no longer reflects the config.
                        payerEligibleDiff = params[1].split("_").map { it.toInt() }.toMutableList()
                        minMemoryAvailable = params[2].toInt()
                        maxInterstitialAdUnits = params[3].toInt()
                        adLoadedBuckets = params[4].split("_").map { it.toInt() }
                        priceHistImps = params[5].toInt()
                        floorSwitch = params[6].toInt()
                        // Same nested "@" then "_" split as the default shown on the field. A
                        // bucket group with a missing value yields a shorter inner list rather
                        // than an error.
                        bucketFloorMultiplier = params[7].split("@").map { it.split("_").map { it.toDouble() } }
                        bucketCeilMultiplier = params[8].split("@").map { it.split("_").map { it.toDouble() } }
                        bucketReloadCap = params[9].split("_").map { it.toInt() }
                        payerEligibleDiffForVi = params[10].split("_").map { it.toInt() }
                        payerEligibleDiffForRv = params[11].split("_").map { it.toInt() }
                        minW2eDauDaysForRv = params[12].split("_").map { it.toInt() }
                        maxAvgW2eDauDaysForRv = params[13].split("_").map { it.toDouble() }
                        payerMultiplierForRv = params[14].split("_").map { it.toDouble() }
                        minFloorSwitchForRv = params[15].toInt()
                        // Kept as raw strings. An empty field becomes a list holding one empty
                        // string, because Kotlin's split returns [""] for empty input.
                        reloadAdUnits = params[16].split("_").toMutableList()
                        reloadAdUnitCount = params[17].toInt()
                        reloadCpmThreshold = params[18].toDouble()
                        // Unlike the numeric fields, this is never converted, so any text is
                        // accepted.
                        excludeCountry = params[19].split("_")
                        v3FixSwitch = params[20].split("_").map { it.toInt() }
                        timeToInitialize = params[21].toInt()

                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: payerEligibleDiff $payerEligibleDiff"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: minMemoryAvailable $minMemoryAvailable"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: maxInterstitialAdUnits $maxInterstitialAdUnits"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: adLoadedBuckets $adLoadedBuckets"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: priceHistImps $priceHistImps"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: floorSwitch $floorSwitch"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: bucketFloorMultiplier $bucketFloorMultiplier"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: bucketCeilMultiplier $bucketCeilMultiplier"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: bucketReloadCap $bucketReloadCap"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: payerEligibleDiffForVi $payerEligibleDiffForVi"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: payerEligibleDiffForRv $payerEligibleDiffForRv"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: minW2eDauDaysForRv $minW2eDauDaysForRv"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: maxAvgW2eDauDaysForRv $maxAvgW2eDauDaysForRv"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: payerMultiplierForRv $payerMultiplierForRv"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: minFloorSwitchForRv $minFloorSwitchForRv"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: reloadAdUnits $reloadAdUnits"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: reloadAdUnitCount $reloadAdUnitCount"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: reloadCpmThreshold $reloadCpmThreshold"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: excludeCountry $excludeCountry"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: v3FixSwitch $v3FixSwitch"
                        )
                        Logger2.d(
                            "Mediation: Max: Feature:",
                            "ITCachingV3: Runtime: timeToInitialize $timeToInitialize"
                        )

                        // The first eligible runtime wins, so later runtimes are neither parsed
                        // nor checked for field count.
                        break
                    }
                }
            }
        } catch (exception: Exception) {
            // Reached for any exception inside the loop, typically a number-format failure in one
            // of the conversions above.
            Logger2.e(
                "Mediation: Max: Feature:",
                "ITCachingV3: Could not parse runtime of ITCachingV3",
                exception
            )
            return false
        }

        // Because runtimeId is never reset at the start, a second call that matches no runtime
        // still returns true if an earlier call had chosen one.
        return runtimeId != -1
    }

    override fun toString(): String {
        // Lists print in Kotlin's bracketed form, so the default state renders as "[-1,
        // 14]:500:3:[0, 1, 2]:...". The result therefore does not match the "_" and "@" encoding
        // loadRuntime reads. runtimeId is not included.
        return (payerEligibleDiff.toString() + ":" +
                minMemoryAvailable + ":" +
                maxInterstitialAdUnits + ":" +
                adLoadedBuckets + ":" +
                priceHistImps + ":" +
                floorSwitch + ":" +
                bucketFloorMultiplier + ":" +
                bucketCeilMultiplier + ":" +
                bucketReloadCap + ":" +
                payerEligibleDiffForVi + ":" +
                payerEligibleDiffForRv + ":" +
                minW2eDauDaysForRv + ":" +
                maxAvgW2eDauDaysForRv + ":" +
                payerMultiplierForRv + ":" +
                minFloorSwitchForRv + ":" +
                reloadAdUnits + ":" +
                reloadAdUnitCount + ":" +
                reloadCpmThreshold + ":" +
                excludeCountry + ":" +
                v3FixSwitch + ":" +
                timeToInitialize)
    }
}
