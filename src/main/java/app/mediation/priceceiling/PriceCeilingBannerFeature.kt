/*
 * Computes and holds the CPM ceiling and floor strings for banner ads, from each user's recent
 * banner impression revenues grouped into buckets by how many impressions they have had that day.
 * `initialize` loads the runtime settings into `defaultRuntime`, restores saved state from a
 * per-game JSON file, resets the daily counts, and checks eligibility. Each banner impression then
 * goes through `updateBannerImpressionReceived`, which extends the revenue lists. It then calls
 * either `updateEnabled` or `calculateValues`. Both of those rewrite `cpmCeilToSet` and
 * `cpmFloorToSet`. The flags, the current values and the buckets all live in the shared `state`
 * object, which `saveData` and `loadData` persist.
 */
package app.mediation.priceceiling

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.FileIo
import app.util2.Logger2
import app.util2.UserEligibility
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class PriceCeilingBannerFeature : RuntimeLoader {
    /**
     * Persisted per-user data: daily impression count, revenue lists per bucket key, current
     * ceiling and floor, their buckets, and the eligibility and enabled flags.
     */
    private val state = PriceCeilingBannerConfig()
    /**
     * Filled by `loadRuntime` from the two runtime strings. `updateSessionRuntime` copies its
     * fields into `state.priceCeilingBannerRuntime`, and the default bucket keys and `runtimeId`
     * are read from it directly.
     */
    private val defaultRuntime = PriceCeilingBanner()
    /**
     * Output strings read outside this class. Both are "" after a failed eligibility check;
     * otherwise they hold a Double's `toString`.
     */
    var cpmCeilToSet: String = ""
        private set
    var cpmFloorToSet: String = ""
        private set

    /**
     * Runs only when eligible and enabled. It averages the stored revenues for the current
     * impression bucket and picks a multiplier bucket for that average. Ceiling is max(avg × m[0],
     * mean of P88–P90 × m[1]), never below `minCPMCeil`. Floor is min(avg × m[0], mean of P9–P11 ×
     * m[1]), never above `maxCPMFloor`. Any invalid list or map returns early with the outputs
     * unchanged, and any exception is logged rather than thrown.
     */
    private fun calculateValues() {
        try {
            if (state.isFeatureEligible && state.isFeatureEnabled) {
                Logger2.instance.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: calculateValues"
                )
                var cpmImpsBucket: String = ""
                var impressionValue: Double = 0.0
                var cpmAvgValue: Double = 0.0
                var percentileValue: Double = 0.0
                var floorPercentileValue: Double = 0.0
                var cpmCeilValue: Double = 0.0
                var cpmCeilBucket: String = ""
                var cpmCeilBucketChanged: Boolean = false
                var cpmCeilNewBucket: Double = 0.0
                var cpmCeil: Double = 0.0
                var cpmFloorValue: Double = 0.0
                var cpmFloorBucket: String = ""
                var cpmFloorBucketChanged: Boolean = false
                var cpmFloorNewBucket: Double = 0.0
                var cpmFloor: Double = 0.0
                var cpmFloorNew: Double = 0.0
                var floorCPMMultiplier: Map<String, Map<String, List<Double>>> = mutableMapOf()
                var floorCPMBucketMultiplier: Map<String, List<Double>>? = mutableMapOf()

                //CPM Ceiling Value calculation
                val impressionBucketKey = getImpressionBucketKey(state.userNumBannerImpsForTheDay)
                // Keeps only the lower bound of the key, e.g. "5_20" becomes "5", because the
                // multiplier maps are keyed by lower bound.
                cpmImpsBucket = impressionBucketKey.split("_")[0]
                Logger2.instance.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: userNumBannerImpsForTheDay - " + state.userNumBannerImpsForTheDay + " impressionBucketKey - " + impressionBucketKey
                )

                //Find an average of cpm for all the impressions
                val cpmImps = state.bannerCPMPerImpressionForPCB[impressionBucketKey]
                // A missing or invalid list for this bucket stops the calculation, so earlier
                // ceiling and floor strings stay in place.
                if (!AdmonAdUtils.isValidList(cpmImps)) {
                    Logger2.instance.e(
                        "Mediation: Max: Feature:",
                        "PriceCeilingBanner: Invalid cpm list received"
                    )
                    return
                }
                // The percentile lookups below index the list by rank, so it must be ascending.
                cpmImps!!.sort()
                Logger2.instance.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: impressions - " + cpmImps + " sortedImpressions - " + cpmImps
                )
                cpmImps.forEach { impressionValue += it }
                // Mean of the kept revenues, e.g. [1.0, 2.0, 3.0] gives 2.0. The list is non-empty
                // here.
                cpmAvgValue = (impressionValue / cpmImps.size)
                Logger2.instance.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: CalculateValues: cpmAverage - " + cpmAvgValue
                )

                // buckets missing from the multipliers fall back to bucket "0"
                var cpmCeilMultiplier =
                    state.priceCeilingBannerRuntime!!.bannerCPMMultipliers
                // The lower bound itself is replaced by "0" when absent, so the floor lookup
                // further down also starts from "0".
                if (!cpmCeilMultiplier.containsKey(cpmImpsBucket)) {
                    cpmImpsBucket = "0"
                }
                cpmCeilMultiplier[cpmImpsBucket]?.let {
                    if (!AdmonAdUtils.isValidMap(it)) {
                        return
                    }
                    val keys = arrayListOf<Double>()
                    // Keys are map strings parsed as Doubles. A key that does not parse throws,
                    // and the outer catch swallows it.
                    for (key in state.priceCeilingBannerRuntime!!.bannerCPMMultipliers[cpmImpsBucket]!!.keys) {
                        keys.add(key.toDouble())
                    }
                    // Range test on consecutive keys in iteration order. An average outside every
                    // range keeps the last key. E.g. keys "0","0.5","1.0": avg 0.7 picks "0.5",
                    // avg 2.0 picks "1.0".
                    cpmCeilBucket = it.keys.last()
                    for (index in 0 until keys.size - 1) {
                        if (cpmAvgValue >= keys[index] && cpmAvgValue < keys[index + 1]) {
                            cpmCeilBucket = it.keys.elementAt(index)
                            break
                        }
                    }

                    // The bucket keeps the map key's own text, so the multiplier list lookup
                    // below uses the same key as the map.
                    cpmCeilNewBucket = cpmCeilBucket.toDouble()
                    // A bucket change forces the ceiling to be republished below, whatever the
                    // refresh percentage says.
                    cpmCeilBucketChanged = (state.currentCPMCeilBucket != cpmCeilNewBucket)
                    state.currentCPMCeilBucket = cpmCeilNewBucket

                    Logger2.instance.d(
                        "Mediation: Max: Feature:",
                        "PriceCeilingBanner: CalculateValues: cpmCeilBucketChanged - " + cpmCeilBucketChanged + " old - " + state.currentCPMCeilBucket + " new - " + cpmCeilNewBucket
                    )
                    //P88-P90 Value Calculation
                    val perc88 = (cpmImps.size * 0.88).roundToInt()
                    // Ranks are rounded and 1-based. For 10 values, 0.88·10 = 8.8 → 9, 0.89·10 =
                    // 8.9 → 9 and 0.90·10 = 9, so all three read `cpmImps[8]`. A rank of 0
                    // contributes 0.0.
                    val p88Value = if (perc88 > 0) cpmImps[perc88 - 1] else 0.0
                    val perc89 = (cpmImps.size * 0.89).roundToInt()
                    val p89Value = if (perc89 > 0) cpmImps[perc89 - 1] else 0.0
                    val perc90 = (cpmImps.size * 0.90).roundToInt()
                    val p90Value = if (perc90 > 0) cpmImps[perc90 - 1] else 0.0
                    percentileValue = (p88Value + p89Value + p90Value) / 3
                    Logger2.instance.d(
                        "Mediation: Max: Feature:",
                        "PriceCeilingBanner: CalculateValues: ceilPercentileValue - " + percentileValue
                    )

                    // cpmCeiling Calculation
                    cpmCeilMultiplier[cpmImpsBucket]?.let {
                        // Each multiplier list is read at indexes 0 and 1, for average and
                        // percentile respectively.
                        if (!AdmonAdUtils.isValidList(it[cpmCeilBucket])) {
                            return
                        }
                        cpmCeil = max(
                            (cpmAvgValue * cpmCeilMultiplier[cpmImpsBucket]!![cpmCeilBucket]!![0]),
                            (percentileValue * cpmCeilMultiplier[cpmImpsBucket]!![cpmCeilBucket]!![1])
                        )
                        // `minCPMCeil` is a lower bound. E.g. avg 2.0 × 1.2 = 2.4 and percentile
                        // 3.0 × 0.9 = 2.7 give 2.7, raised to the minimum only if that is higher.
                        cpmCeilValue =
                            max(cpmCeil, state.priceCeilingBannerRuntime!!.minCPMCeil)
                        Logger2.instance.d(
                            "Mediation: Max: Feature:",
                            "PriceCeilingBanner: CalculateValues: cpmCeilValue - " + cpmCeilValue
                        )

                        //CPM Floor Value calculation
                        floorCPMMultiplier =
                            state.priceCeilingBannerRuntime!!.priceFloorCPMMultipliers
                        // Same fallback as the ceiling. Since `cpmImpsBucket` may already be "0",
                        // this only changes it when the floor map also lacks the original lower
                        // bound.
                        if (!floorCPMMultiplier.containsKey(cpmImpsBucket)) {
                            cpmImpsBucket = "0"
                        }
                        floorCPMBucketMultiplier = floorCPMMultiplier[cpmImpsBucket]
                        floorCPMBucketMultiplier?.let {
                            if (!AdmonAdUtils.isValidMap(floorCPMBucketMultiplier)) {
                                return
                            }
                            // The key list is reused for the floor map's keys, so the ceiling keys
                            // are discarded here.
                            keys.clear()
                            for (key in floorCPMMultiplier[cpmImpsBucket]!!.keys) {
                                keys.add(key.toDouble())
                            }

                            // Same ascending range search as the ceiling bucket, but over the
                            // floor map's keys.
                            cpmFloorBucket = it.keys.last()
                            for (index in 0 until keys.size - 1) {
                                if (cpmAvgValue >= keys[index] && cpmAvgValue < keys[index + 1]) {
                                    cpmFloorBucket = it.keys.elementAt(index)
                                    break
                                }
                            }

                            // Tracked on its own, so a floor bucket change forces a floor
                            // republish even when the ceiling bucket stayed.
                            cpmFloorNewBucket = cpmFloorBucket.toDouble()
                            cpmFloorBucketChanged =
                                (state.currentCPMFloorBucket != cpmFloorNewBucket)
                            state.currentCPMFloorBucket = cpmFloorNewBucket

                            Logger2.instance.d(
                                "Mediation: Max: Feature:",
                                "PriceCeilingBanner: CalculateValues: cpmFloorBucketChanged - " + cpmFloorBucketChanged + " old - " + state.currentCPMFloorBucket + " new - " + cpmFloorNewBucket
                            )
                            //P9-P11 Value Calculation
                            val perc9 = (cpmImps.size * 0.09).roundToInt()
                            // For 10 values, ranks 0.9 → 1, 1.0 → 1 and 1.1 → 1 all read
                            // `cpmImps[0]`. With four or fewer values all three ranks round to 0,
                            // so `floorPercentileValue` is 0.0.
                            val p9Value = if (perc9 > 0) cpmImps[perc9 - 1] else 0.0
                            val perc10 = (cpmImps.size * 0.10).roundToInt()
                            val p10Value = if (perc10 > 0) cpmImps[perc10 - 1] else 0.0
                            val perc11 = (cpmImps.size * 0.11).roundToInt()
                            val p11Value = if (perc11 > 0) cpmImps[perc11 - 1] else 0.0
                            floorPercentileValue = (p9Value + p10Value + p11Value) / 3
                            Logger2.instance.d(
                                "Mediation: Max: Feature:",
                                "PriceCeilingBanner: CalculateValues: floorPercentileValue - " + floorPercentileValue
                            )

                            // cpmFloor Calculation
                            floorCPMMultiplier[cpmImpsBucket]?.let {
                                if (!AdmonAdUtils.isValidList(it[cpmFloorBucket])) {
                                    return
                                }
                                // `min` picks the lower candidate. E.g. avg 2.0 × 0.5 = 1.0 and
                                // percentile 0.8 × 1.0 = 0.8 give 0.8, then capped at
                                // `maxCPMFloor`.
                                cpmFloor = min(
                                    (cpmAvgValue * floorCPMMultiplier[cpmImpsBucket]!![cpmFloorBucket]!![0]),
                                    (floorPercentileValue * floorCPMMultiplier[cpmImpsBucket]!![cpmFloorBucket]!![1])
                                )
                                cpmFloorNew = cpmFloor
                                cpmFloorValue =
                                    min(cpmFloorNew, state.priceCeilingBannerRuntime!!.maxCPMFloor)
                                Logger2.instance.d(
                                    "Mediation: Max: Feature:",
                                    "PriceCeilingBanner: CalculateValues: cpmFloorValue - " + cpmFloorValue
                                )


                                //to set CPM Ceiling and Floor value in max mediation if any 1 breach the refresh percentage or bucket has changed
                                if (state.currentCPMCeil != 0.0 && !cpmCeilBucketChanged) {
                                    // Hysteresis: with a current ceiling and an unchanged bucket,
                                    // a new value is published only when it moves beyond the
                                    // refresh percentage. E.g. current 2.0 at 10%: 1.7 (ratio 0.85
                                    // < 0.9) is published, 1.9 (0.95) republishes 2.0.
                                    if (cpmCeilValue / state.currentCPMCeil < (1 - (state.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage.toDouble() / 100))) {        // cpm ceil value less than current cpm ceil value*(1-cpm refresh percentage)
                                        cpmCeilToSet = cpmCeilValue.toString()
                                        state.currentCPMCeil = cpmCeilValue
                                        AdmonMediation.getInstance().mediation.trackAd(
                                            "banner",
                                            "price_ceiling_set",
                                            cpmCeilToSet,
                                            cpmAvgValue.toString(),
                                            percentileValue.toString(),
                                            AdmonMediation.getInstance().mediation.mediationData.userConfig.bannerUserType
                                        )
                                    } else if (cpmCeilValue / state.currentCPMCeil > (1 + (state.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage.toDouble() / 100))) {   // cpm ceil value greater than current cpm ceil value*(1+cpm refresh percentage)
                                        cpmCeilToSet = cpmCeilValue.toString()
                                        state.currentCPMCeil = cpmCeilValue
                                        AdmonMediation.getInstance().mediation.trackAd(
                                            "banner",
                                            "price_ceiling_set",
                                            cpmCeilToSet,
                                            cpmAvgValue.toString(),
                                            percentileValue.toString(),
                                            AdmonMediation.getInstance().mediation.mediationData.userConfig.bannerUserType
                                        )
                                    } else {
                                        // Within the band the previous ceiling is republished and
                                        // no tracking event is sent.
                                        cpmCeilToSet = state.currentCPMCeil.toString()
                                    }
                                } else {
                                    // First value (current ceiling 0.0) or a changed bucket:
                                    // publish and track unconditionally.
                                    cpmCeilToSet = cpmCeilValue.toString()
                                    state.currentCPMCeil = cpmCeilValue
                                    AdmonMediation.getInstance().mediation.trackAd(
                                        "banner",
                                        "price_ceiling_set",
                                        cpmCeilToSet,
                                        cpmAvgValue.toString(),
                                        percentileValue.toString(),
                                        AdmonMediation.getInstance().mediation.mediationData.userConfig.bannerUserType
                                    )
                                }

                                // The floor uses the same band rules with the ceiling's refresh
                                // percentage, and sends no tracking event.
                                if (state.currentCPMFloor != 0.0 && !cpmFloorBucketChanged) {
                                    if (cpmFloorValue / state.currentCPMFloor < (1 - (state.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage.toDouble() / 100))) {        // cpm floor value less than current cpm floor value*(1-cpm refresh percentage)
                                        cpmFloorToSet = cpmFloorValue.toString()
                                        state.currentCPMFloor = cpmFloorValue
                                    } else if (cpmFloorValue / state.currentCPMFloor > (1 + (state.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage.toDouble() / 100))) {   // cpm floor value greater than current cpm floor value*(1+cpm refresh percentage)
                                        cpmFloorToSet = cpmFloorValue.toString()
                                        state.currentCPMFloor = cpmFloorValue
                                    } else {
                                        cpmFloorToSet = state.currentCPMFloor.toString()
                                    }
                                } else {
                                    cpmFloorToSet = cpmFloorValue.toString()
                                    state.currentCPMFloor = cpmFloorValue
                                }

                                Logger2.instance.d(
                                    "Mediation: Max: Feature:",
                                    "PriceCeilingBanner: CalculateValues: cpmCeilToSet: $cpmCeilToSet cpmFloorToSet: $cpmFloorToSet"
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.instance.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Error in calculation for price ceiling banner feature",
                e
            )
        }
    }

    /**
     * Called once from `initialize`. It zeroes the daily impression count on the first session of
     * a day, so impression buckets restart from the lowest range, then refreshes the runtime
     * fields.
     */
    private fun updateSessionValues() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateSessionValues"
        )
        if (AdmonMediation.getInstance().applicationData.firstSessionOfTheDay) {
            state.userNumBannerImpsForTheDay = 0
        }
        updateSessionRuntime()
    }

    /**
     * Maps an impression count to the "low_high" key of the range it falls in. `impressionBuckets`
     * are numeric strings expected ascending. E.g. ["0","5","20"]: 7 gives "5_20" and 25 gives
     * "20_#". A count below the first bound also gets the last "_#" key.
     */
    fun getImpressionBucketKey(userNumImp: Int): String {
        val buckets = state.priceCeilingBannerRuntime!!.impressionBuckets
        var impressionBucketKey = buckets[buckets.size - 1] + "_#"
        for (index in 0 until buckets.size - 1) {
            if (userNumImp >= buckets[index].toInt() && userNumImp < buckets[index + 1].toInt()) {
                impressionBucketKey = buckets[index] + "_" + buckets[index + 1]
                break
            }
        }
        return impressionBucketKey
    }

    /**
     * Same search over `defaultRuntime`'s buckets. Its keys are tracked in parallel with those of
     * the state's runtime, which can hold different buckets.
     */
    fun getDefaultImpressionBucketKey(userNumImp: Int): String {
        val buckets = defaultRuntime.impressionBuckets
        var impressionBucketKey = buckets[buckets.size - 1] + "_#"
        for (index in 0 until buckets.size - 1) {
            if (userNumImp >= buckets[index].toInt() && userNumImp < buckets[index + 1].toInt()) {
                impressionBucketKey = buckets[index] + "_" + buckets[index + 1]
                break
            }
        }
        return impressionBucketKey
    }

    fun getConfigFileName(): String {
        // The game id keeps each game's saved state in its own file. `loadData` and `saveData`
        // share this name.
        return AdmonMediation.getInstance().admonConfig.gameId().toString() + "-" + "max_pcb.json"
    }

    /**
     * Restores `state` from the saved file. An empty or invalid file, a parse failure, or a read
     * error leaves `state` as it was and is only logged.
     */
    fun loadData() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: loadData"
        )
        try {
            var loaded = FileIo.readFile(getConfigFileName())
            Logger2.instance.d("Mediation: Max: Feature:", "PriceCeilingBanner: loadData: loaded - $loaded")

            if (!AdmonAdUtils.isValidString(loaded)) {
                return
            }
            try {
                val data = Json.parseToJsonElement(loaded)
                state.parseJson(data.jsonObject)
            } catch (e: Exception) {
                Logger2.instance.e(
                    "Data:",
                    "PriceCeilingBanner: Could not parse data of loadData $loaded",e
                )
                return
            }
        } catch (e: Exception) {
            Logger2.instance.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not parse data of loadData",e
            )
        }
    }

    /**
     * Enables the feature only when it is eligible and every impression bucket key has recorded at
     * least `minBannerImpsFromEligibleDay[lowerBound]` eligible-day impressions. A missing minimum
     * counts as 0, but the key must exist. E.g. buckets ["0","5"] require both "0_5" and "5_#".
     */
    fun updateEnabled() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateEnabled"
        )
        val impressionBuckets = state.priceCeilingBannerRuntime!!.impressionBuckets
        try {
            state.isFeatureEnabled =
                state.isFeatureEligible && impressionBuckets.indices.all { index ->
                    var bucketKey = impressionBuckets[index] + "_#"
                    if (index < impressionBuckets.size - 1) {
                        bucketKey = impressionBuckets[index] + "_" + impressionBuckets[index + 1]
                    }
                    state.userBannerImpsFromEligibleDayForPCB.containsKey(bucketKey) &&
                        (state.userBannerImpsFromEligibleDayForPCB[bucketKey] ?: 0) >=
                        (state.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay[bucketKey.split("_")[0]] ?: 0)
                }

            if (state.isFeatureEnabled) {
                Logger2.instance.d(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: feature enabled"
                )
                // Computes values at once on enabling, so the outputs do not wait for the next
                // impression.
                calculateValues()
            }
        } catch (e: Exception) {
            Logger2.instance.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Error in check enable for price ceiling banner feature",
                e
            )
        }
    }

    /**
     * Makes sure `state` has a runtime before anything dereferences it. The null case assigns the
     * `defaultRuntime` object itself, so the copies below then write values onto the same object.
     */
    fun updateSessionRuntime() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateSessionRuntime"
        )

        if (state.priceCeilingBannerRuntime == null) {
            state.priceCeilingBannerRuntime = defaultRuntime
        }
        // reset the bucket runtime values to the defaults
        if (
            !state.isFeatureEnabled ||
            defaultRuntime.impressionBuckets.indices.all { index ->
                var bucketKey = defaultRuntime.impressionBuckets[index] + "_#"
                if (index < defaultRuntime.impressionBuckets.size - 1) {
                    bucketKey = defaultRuntime.impressionBuckets[index] + "_" + defaultRuntime.impressionBuckets[index + 1]
                }
                state.userBannerImpsFromEligibleDayForPCB.containsKey(bucketKey) &&
                    (state.userBannerImpsFromEligibleDayForPCB[bucketKey] ?: 0) >=
                    (state.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay[bucketKey.split("_")[0]] ?: 0)
            }
        ) {
            state.priceCeilingBannerRuntime!!.impressionBuckets =
                defaultRuntime.impressionBuckets
            state.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay =
                defaultRuntime.minBannerImpsFromEligibleDay
            state.priceCeilingBannerRuntime!!.lastNumBannerImpsForCPMCalculation =
                defaultRuntime.lastNumBannerImpsForCPMCalculation
            state.priceCeilingBannerRuntime!!.bannerCPMMultipliers =
                defaultRuntime.bannerCPMMultipliers
            state.priceCeilingBannerRuntime!!.priceFloorCPMMultipliers =
                defaultRuntime.priceFloorCPMMultipliers
        }
        // These scalar settings are always taken from the freshly loaded runtime.
        state.priceCeilingBannerRuntime!!.eligibleDayNum =
            defaultRuntime.eligibleDayNum
        state.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage =
            defaultRuntime.cpmCeilRefreshPercentage
        state.priceCeilingBannerRuntime!!.minCPMCeil =
            defaultRuntime.minCPMCeil
        state.priceCeilingBannerRuntime!!.maxCPMFloor =
            defaultRuntime.maxCPMFloor
    }

    /**
     * Order matters. Without both runtime strings nothing else runs, and the saved state must be
     * loaded before the daily reset and the eligibility check act on it.
     */
    override fun initialize() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: initialize"
        )
        if (!loadRuntime()) {
            return
        }
        loadData()
        updateSessionValues()
        updateEligibility()
    }

    /**
     * Both flags are required; enabled alone is not enough.
     */
    fun isFeatureEnabled(): Boolean {
        return state.isFeatureEligible && state.isFeatureEnabled
    }

    /**
     * Reads the platform-specific control and variant runtime strings and joins them with "##" for
     * `defaultRuntime` to parse. Either one empty returns false. The parse result is reported to
     * the health check along with the loaded runtime's text.
     */
    override fun loadRuntime(): Boolean {
        val runtimeControl = AdmonMediation.getInstance().admonConfig.getRuntime(
            if (AdmonAdUtils.isAndroid())
                "ampcb_control"
            else
                "ampcb_control_ios"
        )
        val runtimeVariant = AdmonMediation.getInstance().admonConfig.getRuntime(
            if (AdmonAdUtils.isAndroid())
                "ampcb_var"
            else
                "ampcb_var_ios"
        )
        if (!AdmonAdUtils.isValidString(runtimeControl) || !AdmonAdUtils.isValidString(
                runtimeVariant
            )
        ) {
            return false
        }
        val combined = runtimeControl + "##" + runtimeVariant
        val loaded = defaultRuntime.loadRuntime(combined)
        AdmonFeatureHealth.checkRuntime(
            "PriceCeilingBanner",
            loaded,
            combined,
            defaultRuntime.toString()
        )
        return loaded
    }

    /**
     * Writes only a valid JSON object, to the same file `loadData` reads. Errors are logged, not
     * thrown.
     */
    fun saveData() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: saveData"
        )
        try {
            val data = state.toJson()
            if (AdmonAdUtils.isValidJSONObject(data)) {
                FileIo.writeFile(getConfigFileName(), data.toString())
            }
        } catch (e: Exception) {
            Logger2.instance.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not parse data of saveData",e
            )
        }
    }

    /**
     * Counts every banner impression for the day, even when the user is not eligible. For eligible
     * users it adds the revenue to the rolling list for the current bucket, and to the default
     * runtime's bucket when that key differs. It then either tries to enable the feature or
     * recalculates.
     */
    fun updateBannerImpressionReceived(impressionRevenue: Double) {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateBannerImpressionReceived"
        )
        state.userNumBannerImpsForTheDay = state.userNumBannerImpsForTheDay + 1
        if (!state.isFeatureEligible) {
            return
        }
        var cpmImpsBucketKey: String = getImpressionBucketKey(state.userNumBannerImpsForTheDay)
        var newTempList: MutableList<Double> = state.bannerCPMPerImpressionForPCB[cpmImpsBucketKey]
            ?: mutableListOf()
        newTempList.add(impressionRevenue)
        var cpmImpsBucket = cpmImpsBucketKey.split("_")[0]
        var lastNumBannerImp =
            state.priceCeilingBannerRuntime!!.lastNumBannerImpsForCPMCalculation[cpmImpsBucket]
        if (lastNumBannerImp == null) {
            Logger2.instance.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not load lastNumBannerImpsForCPMCalculation runtime for impBucketKey"
            )
            return
        }

        // Keeps only the newest `lastNumBannerImp` values. E.g. limit 3, [a,b,c] plus d is 4 long,
        // so subList(0,1) is cleared, leaving [b,c,d].
        if (newTempList.size > lastNumBannerImp) {    //remove oldest inserted value from the impression list
            newTempList.subList(0, newTempList.size - lastNumBannerImp).clear()
        }
        state.bannerCPMPerImpressionForPCB[cpmImpsBucketKey] = newTempList
        state.userBannerImpsFromEligibleDayForPCB[cpmImpsBucketKey] =
            (state.userBannerImpsFromEligibleDayForPCB[cpmImpsBucketKey] ?: 0) + 1

        var defaultCPMImpsBucketKey: String =
            getDefaultImpressionBucketKey(state.userNumBannerImpsForTheDay)
        // The same limit taken from the state's bucket also trims the default bucket's list.
        if (defaultCPMImpsBucketKey != cpmImpsBucketKey) {
            newTempList =
                state.bannerCPMPerImpressionForPCB[defaultCPMImpsBucketKey] ?: mutableListOf()
            newTempList.add(impressionRevenue)
            if (newTempList.size > lastNumBannerImp) {
                newTempList.subList(0, newTempList.size - lastNumBannerImp)
                    .clear()    //remove oldest inserted value from the impression list
            }
            state.bannerCPMPerImpressionForPCB[defaultCPMImpsBucketKey] = newTempList
            state.userBannerImpsFromEligibleDayForPCB[defaultCPMImpsBucketKey] =
                (state.userBannerImpsFromEligibleDayForPCB[defaultCPMImpsBucketKey] ?: 0) + 1
        }

        // Until enabled, each impression rechecks the minimum counts; once enabled, each
        // impression recalculates the values.
        if (!state.isFeatureEnabled) {
            updateEnabled()
        } else {
            calculateValues()
        }
    }

    override fun updateEligibility() {
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateEligibility"
        )

        // Already eligible and enabled: republishes the stored ceiling and floor and reports
        // healthy without rechecking.
        if (state.isFeatureEligible && state.isFeatureEnabled) {
            Logger2.instance.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: feature eligible and enable"
            )
            cpmCeilToSet = state.currentCPMCeil.toString()
            cpmFloorToSet = state.currentCPMFloor.toString()
            AdmonFeatureHealth.checkEligibility(
                "PriceCeilingBanner",
                true,
                "",
                ""
            )
            return
        }

        // Failure reasons and their settings are collected as "@"-terminated entries, for example
        // "runtime_variant@calendar_day@", for the health report.
        val reason = StringBuilder()
        val setting = StringBuilder()
        var eligible = true
        if (defaultRuntime.runtimeId < 0) {
            reason.append("runtime_variant@")
            setting.append(defaultRuntime.runtimeId)
            setting.append("@")

            eligible = false
        }
        if (UserEligibility.isUserCalendarDayEligible(state.priceCeilingBannerRuntime!!.eligibleDayNum) == false) {
            reason.append("calendar_day@")
            setting.append(AdmonMediation.getInstance().applicationData.calendarDay)
            setting.append("@")
            eligible = false
        }

        AdmonFeatureHealth.checkEligibility(
            "PriceCeilingBanner",
            eligible,
            reason.toString(),
            setting.toString()
        )

        // Failure clears both outputs and both flags, so `calculateValues` stops running until
        // eligibility returns.
        if (!eligible) {
            cpmCeilToSet = ""
            cpmFloorToSet = ""
            state.isFeatureEligible = false
            state.isFeatureEnabled = false
            return
        }

        // Eligibility alone does not enable the feature; `updateEnabled`, reached from
        // impressions, decides that.
        state.isFeatureEligible = true
        Logger2.instance.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: feature eligible"
        )
    }
}
