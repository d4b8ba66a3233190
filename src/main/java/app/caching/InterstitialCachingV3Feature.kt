/*
 * Reads three caching runtime strings, joins them and hands them to CachingRuntimeConfig, then
 * runs a chain of eligibility checks that switch on private feature flags. initialize must run
 * first: it loads the runtime and only on success calls updateEligibility, which gates the
 * multiple-interstitial, rewarded-video and backfill sub-checks behind a runtime-variant and
 * country test. The flags are only ever set to true, so a failed later check leaves earlier
 * results in place. The getters expose these flags and settings values to callers.
 * getAdLoadedBucketData and the reload threshold methods turn historical revenue and the count of
 * loaded interstitials into CPM prices.
 */
package app.caching

import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import ads.RuntimeLoader
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.UserEligibility
import kotlin.math.roundToInt

class InterstitialCachingV3Feature : RuntimeLoader {

    /**
     * Set to true once the runtime-variant check passes, even if the country check then stops the
     * sub-features.
     */
    private var featureEnabled: Boolean = false
    /**
     * Set only by updateMultipleInterstitialEligibility; the dynamic-bids check is run from there
     * after this is set.
     */
    private var multipleInterstitialsEnabled: Boolean = false
    /**
     * Gates getAdLoadedBucketData, which returns null while this is false.
     */
    private var dynamicBidsEnabled: Boolean = false
    private var rewardedVideoInclusionEnabled: Boolean = false
    private var rewardedVideoBackfillInclusionEnabled: Boolean = false
    /**
     * Stays 0.0 until rewarded-video inclusion passes, then holds the payer or non-payer entry of
     * payerMultiplierForRv.
     */
    private var rewardedVideoInclusionMultiplier: Double = 0.0
    /**
     * Filled by settings.loadRuntime; every settings-backed getter reads it directly, so values
     * reflect the last load.
     */
    private val settings = CachingRuntimeConfig()

    // Constants
    private val minRecordCount = 5

    // Settings
    val isFeatureEnabled: Boolean
        get() = featureEnabled

    val isMultipleInterstitialsEnabled: Boolean
        get() = multipleInterstitialsEnabled

    val isDynamicBidsEnabled: Boolean
        get() = dynamicBidsEnabled

    /**
     * The runtime stores this as an int; only 1 counts as on, and any other value reads as false.
     */
    val floorSwitch: Boolean
        get() = settings.floorSwitch == 1

    /**
     * -1 stands for "not set" and maps to 30; every other value, including 0, is returned
     * unchanged.
     */
    val timeToInitialize: Int
        get() = if (settings.timeToInitialize == -1) 30 else settings.timeToInitialize

    val maxInterstitialAdUnits: Int
        get() = settings.maxInterstitialAdUnits

    val isRewardedVideoInclusionEnabled: Boolean
        get() = rewardedVideoInclusionEnabled

    val isRewardedVideoBackfillInclusionEnabled: Boolean
        get() = rewardedVideoBackfillInclusionEnabled

    val rewardedVideoInclusionMultipliers: Double
        get() = rewardedVideoInclusionMultiplier

    val minFloorSwitchForRv: Boolean
        get() = settings.minFloorSwitchForRv == 1

    val minMemoryAvailable: Int
        get() = settings.minMemoryAvailable

    /**
     * Exposes the settings list itself, so rewrites made by replaceReloadAdUnitPrefixes show up
     * here.
     */
    val reloadAdUnits: MutableList<String>
        get() = settings.reloadAdUnits

    val reloadAdUnitCount: Int
        get() = settings.reloadAdUnitCount

    // Implement RuntimeLoader interface
    override fun loadRuntime(): Boolean {
        // All three keys must be valid strings; if any one is missing the load fails as a whole.
        val set1Data =
            AdmonMediation.instance.admonConfig.getRuntime("admon_caching_inter_set1")
        val set2Data =
            AdmonMediation.instance.admonConfig.getRuntime("admon_caching_inter_set2")
        val set3Data =
            AdmonMediation.instance.admonConfig.getRuntime("admon_caching_inter_set3")
        // On failure the method returns false without calling settings.loadRuntime or reporting
        // feature health.
        val runtimeStatus = if (AdmonAdUtils.isValidString(set1Data) && AdmonAdUtils.isValidString(
                set2Data
            ) && AdmonAdUtils.isValidString(set3Data)
        ) {
            // The parts are joined with "##" into one string for settings.loadRuntime, e.g. "a",
            // "b", "c" become "a##b##c".
            val responseData = "$set1Data##$set2Data##$set3Data"
            val isLoaded = settings.loadRuntime(responseData)
            // Health is reported with the load result, the raw joined string and the parsed
            // settings, whether parsing succeeded or not.
            AdmonFeatureHealth.checkRuntime(
                "ITCachingV3", isLoaded, responseData, settings.toString()
            )
            isLoaded
        } else {
            false
        }

        return runtimeStatus
    }

    override fun initialize() {
        Logger2.d(TAG, "ITCachingV3: initialize")

        // Load runtime for caching configurations.
        if (!loadRuntime()) {
            // A failed load skips every eligibility check, so all flags stay false.
            return
        }

        updateEligibility()
    }

    /**
     * Each check appends its reason and tracking value with a trailing "@", so several failures
     * build strings such as "runtime_variant@". Health is reported before the early return.
     */
    override fun updateEligibility() {
        Logger2.d(TAG, "ITCachingV3: updateEligibility")
        var isEligible = true
        var featureInvalidReason = StringBuilder()
        var featureTrackingData = StringBuilder()

        // Eligibility: Check runtime variant
        if (settings.runtimeId < 0) {
            isEligible = false
            featureInvalidReason.append("runtime_variant@")
            featureTrackingData.append(settings.runtimeId).append("@")
        }

        AdmonFeatureHealth.checkEligibility(
            "ITCachingV3",
            isEligible,
            featureInvalidReason.toString(),
            featureTrackingData.toString()
        )

        if (!isEligible) {
            return
        }

        // Enabled before the country test, so an excluded country ends with featureEnabled true
        // but every sub-feature off.
        featureEnabled = true
        Logger2.d(TAG, "ITCachingV3: feature enabled")

        // Check if the current country is eligible or not.
        var isCountryExclude = false
        val excludedCountries = settings.excludeCountry
        val countryCode = AdmonMediation.instance.admonConfig.countryCode()
        // Exclusion happens if the country is listed, or if the list is exactly ["1"] and the
        // country is not "us"; e.g. ["1"] with "de" excludes, while ["1"] with "us" does not.
        if (excludedCountries.contains(countryCode) || (excludedCountries.size == 1 && excludedCountries[0] == "1" && countryCode != "us")) {
            isCountryExclude = true
        }

        // The country result is tracked on every pass that gets this far, with the exclusion flag
        // as a string.
        AdmonMediation.instance.mediation.trackAd(
            "multiple_interstitials",
            "country_eligibility", true.toString(),
            countryCode,
            isCountryExclude.toString(), ""
        )

        // The three sub-checks below set separate flags and each reports its own health, so one
        // failing does not block the others.
        if (isCountryExclude) {
            return
        }

        // country is eligible
        // feature set the eligibility state variables.
        updateMultipleInterstitialEligibility()
        updateRewardedVideoAsInterstitialEligibility()
        updateRewardedVideoBackfillAsInterstitialEligibility()

        // Update reload ad unit prefixes if reload ad units count is greater than 0.
        if (settings.reloadAdUnitCount > 0) {
            // The rewrite runs each time updateEligibility reaches this point. Entries already
            // rewritten stay unchanged on a repeat, because the case-sensitive replace does not
            // match "interstitial_" or "VIDEO_".
            replaceReloadAdUnitPrefixes()
        }
    }

    /**
     * The only gate is the payer/day-difference rule driven by payerEligibleDiff. On failure the
     * calendar day is recorded.
     */
    private fun updateMultipleInterstitialEligibility() {
        Logger2.d(TAG, "ITCachingV3: updateMultipleInterstitialEligibility")
        var isEligible = true
        var featureInvalidReason = StringBuilder()
        var featureTrackingData = StringBuilder()

        // Eligibility check: Check for payer eligibility and date diff from day1.
        val isPayerDiffEligible =
            UserEligibility.isPayerEligibleDiffEligible(settings.payerEligibleDiff)
        if (!isPayerDiffEligible) {
            isEligible = false
            featureInvalidReason.append("calendar_day@")
            featureTrackingData.append(AdmonMediation.instance.applicationData.calendarDay)
                .append("@")
        }

        AdmonFeatureHealth.checkEligibility(
            "ITCachingV3_MI",
            isEligible,
            featureInvalidReason.toString(),
            featureTrackingData.toString()
        )

        if (!isEligible) {
            return
        }

        // Dynamic bids are evaluated only after this succeeds. updateDynamicBidsEligibility is
        // also public and can be called on its own.
        multipleInterstitialsEnabled = true
        Logger2.d(TAG, "ITCachingV3: multiple interstitials feature enabled")

        // Update dynamic bids eligibility. This feature will be part of multiple interstitial feature.
        updateDynamicBidsEligibility()
    }

    /**
     * Both checks always run, so both reasons can appear together in the health report.
     */
    fun updateDynamicBidsEligibility() {
        Logger2.d(TAG, "ITCachingV3: updateDynamicBidsEligibility")
        var isEligible = true
        var featureInvalidReason = StringBuilder()
        var featureTrackingData = StringBuilder()

        // Eligibility check: Require a minimum number of interstitial records.
        val recordCountForInterstitial =
            AdmonMediation.instance.featureController.historicalClient.getRecordCountForAdType(1)
        // Ad type 1 is the interstitial history; with minRecordCount 5, four records fail and five
        // pass.
        if (recordCountForInterstitial < minRecordCount) {
            isEligible = false
            featureInvalidReason.append("imps_eligibility@")
            featureTrackingData.append(recordCountForInterstitial).append("@")
        }

        val adLoadedBucketsSize = settings.adLoadedBuckets.size
        // getAdLoadedBucketData indexes all four bucket lists with the same bucketIndex, so their
        // sizes must match. Any mismatch fails with reason "runtime_invalid@".
        if (adLoadedBucketsSize != settings.bucketCeilMultiplier.size ||
            adLoadedBucketsSize != settings.bucketFloorMultiplier.size ||
            adLoadedBucketsSize != settings.bucketReloadCap.size
        ) {
            isEligible = false
            featureInvalidReason.append("runtime_invalid@")
            featureTrackingData.append(adLoadedBucketsSize).append("@")
        }

        AdmonFeatureHealth.checkEligibility(
            "ITCachingV3_DB",
            isEligible,
            featureInvalidReason.toString(),
            featureTrackingData.toString()
        )

        if (!isEligible) {
            return
        }

        dynamicBidsEnabled = true
        Logger2.d(TAG, "ITCachingV3: dynamic bids feature enabled")
    }

    private fun updateRewardedVideoAsInterstitialEligibility() {
        Logger2.d(TAG, "ITCachingV3: updateRewardedVideoAsInterstitialEligibility")
        var isEligible = true
        var featureInvalidReason = StringBuilder()
        var featureTrackingData = StringBuilder()

        val payerStatus = AdmonMediation.instance.applicationData.payerStatus
        // Index 0 selects the payer entry and 1 the non-payer entry in every per-payer settings
        // list used below.
        val index = if (payerStatus) 0 else 1

        val dMinusOneDayMidnightMs = AdmonAdUtils.getDMinusNthDayMidnightTimestamp(1)
        val dMinus14Day = AdmonAdUtils.getDMinusNthDayMidnightTimestamp(14)
        // Active days and ad-type-3 impressions are counted over the window between the 14-day and
        // 1-day midnight timestamps.
        val dauDaysLast14Days = AdmonMediation.instance.featureController.historicalClient.getDauDaysLastNDays(dMinus14Day, dMinusOneDayMidnightMs)

        val rvImpsLast14Days = AdmonMediation.instance.featureController.historicalClient.getImpsCountLastNDays(3, dMinus14Day, dMinusOneDayMidnightMs)
        // The average is impressions per active day, e.g. 30 over 6 days gives 5.0. With zero
        // active days it is 0.0, which avoids dividing by zero.
        val avgRvImpsDau14Days =
            if (dauDaysLast14Days > 0) rvImpsLast14Days.toDouble() / dauDaysLast14Days else 0.0

        // Eligibility check: Check for payer eligibility and date diff from day1.
        val isPayerDiffEligible =
            UserEligibility.isPayerEligibleDiffEligible(settings.payerEligibleDiffForRv)
        if (!isPayerDiffEligible) {
            isEligible = false
            featureInvalidReason.append("calendar_day@")
            featureTrackingData.append(AdmonMediation.instance.applicationData.calendarDay)
                .append("@")
        }

        // Eligibility check: if dau days do not exceed the required dau days for w2e.
        if (dauDaysLast14Days <= settings.minW2eDauDaysForRv[index]) {
            // Active days must exceed the minimum strictly: with a minimum of 5, five days fail
            // and six pass.
            isEligible = false
            featureInvalidReason.append("dau_days@")
            featureTrackingData.append(dauDaysLast14Days).append("@")
        }

        // Eligibility check: if average rv impressions per day reach the maximum average.
        if (avgRvImpsDau14Days >= settings.maxAvgW2eDauDaysForRv[index]) {
            // The average must stay strictly below the maximum; e.g. with a maximum of 3.0, an
            // average of 3.0 fails.
            isEligible = false
            featureInvalidReason.append("imps_eligibility@")
            featureTrackingData.append(avgRvImpsDau14Days).append("@")
        }

        // Tracked on pass or fail, with each value paired as "actual@threshold" plus
        // "payerStatus@calendarDay".
        AdmonMediation.instance.mediation.trackAd(
            "multiple_interstitials",
            "rv_in_it_eligibility",
            isEligible.toString(),
            "${dauDaysLast14Days}@${settings.minW2eDauDaysForRv[index]}",
            "${avgRvImpsDau14Days}@${settings.maxAvgW2eDauDaysForRv[index]}",
            "${AdmonMediation.instance.applicationData.payerStatus}@${AdmonMediation.instance.applicationData.calendarDay}"
        )

        AdmonFeatureHealth.checkEligibility(
            "ITCachingV3_RV_AS_IT",
            isEligible,
            featureInvalidReason.toString(),
            featureTrackingData.toString()
        )

        if (!isEligible) {
            return
        }

        rewardedVideoInclusionEnabled = true
        // The multiplier uses the same payer index as the thresholds that were just checked.
        rewardedVideoInclusionMultiplier = settings.payerMultiplierForRv[index]
        Logger2.d(TAG, "ITCachingV3: rewarded video as interstitial feature enabled")
    }

    /**
     * The only gate is the payer/day-difference rule with its own setting, payerEligibleDiffForVi.
     */
    private fun updateRewardedVideoBackfillAsInterstitialEligibility() {
        Logger2.d(
            TAG,
            "ITCachingV3: updateRewardedVideoBackfillAsInterstitialEligibility"
        )
        var isEligible = true
        var featureInvalidReason = StringBuilder()
        var featureTrackingData = StringBuilder()

        // Eligibility check: Check for payer eligibility and date diff from day1.
        val isPayerDiffEligible =
            UserEligibility.isPayerEligibleDiffEligible(settings.payerEligibleDiffForVi)
        if (!isPayerDiffEligible) {
            isEligible = false
            featureInvalidReason.append("calendar_day@")
            featureTrackingData.append(AdmonMediation.instance.applicationData.calendarDay)
                .append("@")
        }

        AdmonFeatureHealth.checkEligibility(
            "ITCachingV3_VI_AS_IT",
            isEligible,
            featureInvalidReason.toString(),
            featureTrackingData.toString()
        )

        if (!isEligible) {
            return
        }

        rewardedVideoBackfillInclusionEnabled = true
        Logger2.d(
            TAG,
            "ITCachingV3: rewarded video backfill as interstitial feature enabled"
        )

    }

    /**
     * cpmCeil and cpmFloor hold computed prices as strings. The multipliers that produced them go
     * into trackingData.
     */
    data class ITCachingV3BucketData(
        val bucket: Int,
        val cpmCeil: String,
        val cpmFloor: String,
        val reloadCap: Int,
        val trackingData: String
    )

    /**
     * Returns null when dynamic bids are off or no bucket threshold is reached. Otherwise it
     * builds a ceil from average and percentile CPM, a floor from average and max loaded CPM, and
     * takes the bucket's reload cap. mediationController is force-unwrapped, while a missing
     * maxController counts as zero loaded ads.
     */
    fun getAdLoadedBucketData(): ITCachingV3BucketData? {
        Logger2.d("Feature:", "ITCachingV3: getAdLoadedBucketData")
        // No need to proceed further if dynamic bids feature is not enabled.
        if (!isDynamicBidsEnabled) {
            return null
        }

        // Calculate bucket index based on interstitialAdTypeLoadedCount using adLoadedBuckets array.
        val interstitialAdTypeLoadedCount =
            AdmonMediation.instance.mediation.mediationController!!.maxController?.getInterstitialAdTypeLoadedCount()
                ?: 0
        val adLoadedBucketsLength = settings.adLoadedBuckets.size
        var bucketIndex = -1
        /**
         * Thresholds are read as ascending: the last one at or below the loaded count wins, and
         * the scan stops at the first larger one. E.g. thresholds [0,2,5] with count 3 give index
         * 1, count 6 gives 2, and a first threshold above the count leaves -1.
         */
        for (i in 0 until adLoadedBucketsLength) {
            val bucketThreshold = settings.adLoadedBuckets[i]
            if (bucketThreshold <= interstitialAdTypeLoadedCount) {
                bucketIndex = i
            } else {
                break
            }
        }

        // If no bucket is found, return null.
        if (bucketIndex == -1) {
            return null
        }

        // Fetch floor and ceil multipliers from the selected bucket.
        val interstitialRevenueImps = AdmonMediation.instance.featureController.historicalClient.getRevenueLatestNImps(
                1,
                settings.priceHistImps
        ).toMutableList()
        /**
         * Sorting ascending lets the percentiles below be read by position. Revenue times 1000
         * gives CPM, and an empty list makes average() NaN.
         */
        interstitialRevenueImps.sort()
        val cpmCeilMultiplier = settings.bucketCeilMultiplier[bucketIndex]
        val cpmFloorMultiplier = settings.bucketFloorMultiplier[bucketIndex]

        // Average cpm of the recent interstitial impressions.
        val averageCpmEstimate = interstitialRevenueImps.average() * 1000

        // percentile value calculation for ceil.
        // Use the default ceil if cpmCeilMultiplier has fewer than 2 values.
        var priceCeil = "1000.0"
        var cpmCeil = ""
        var trackingKeyCeil = ""
        /**
         * Nearest-rank percentiles: with 10 entries, 0.8 picks position 8, while 0.85 (8.5 rounds
         * to 9) and 0.9 both pick position 9. An empty list gives 0.0 through the takeIf guard.
         * The three values are then averaged.
         */
        if (cpmCeilMultiplier.size >= 2) {
            var percentileValue80 =
                (interstitialRevenueImps.size * 0.8).roundToInt().takeIf { it > 0 }?.let {
                    interstitialRevenueImps[it - 1] * 1000
                } ?: 0.0
            var percentileValue85 =
                (interstitialRevenueImps.size * 0.85).roundToInt().takeIf { it > 0 }?.let {
                    interstitialRevenueImps[it - 1] * 1000
                } ?: 0.0
            var percentileValue90 =
                (interstitialRevenueImps.size * 0.9).roundToInt().takeIf { it > 0 }?.let {
                    interstitialRevenueImps[it - 1] * 1000
                } ?: 0.0
            var percentileValue =
                (percentileValue80 + percentileValue85 + percentileValue90) / 3

            val priceCpm1 = averageCpmEstimate * cpmCeilMultiplier[0]
            val priceCpm2 = percentileValue * cpmCeilMultiplier[1]
            // The ceil is the larger candidate and a tie goes to cm2; e.g. average 4.0×1.5=6.0
            // against percentile 5.0×1.0=5.0 picks cm1 with 6.0.
            if (priceCpm1 > priceCpm2) {
                priceCeil = priceCpm1.toString()
                cpmCeil = cpmCeilMultiplier[0].toString()
                trackingKeyCeil = "cm1"
            } else {
                priceCeil = priceCpm2.toString()
                cpmCeil = cpmCeilMultiplier[1].toString()
                trackingKeyCeil = "cm2"
            }
            Logger2.d(
                TAG,
                "ITCachingV3: updateDynamicBids: ceil - $priceCeil percentileValue - $percentileValue80 averageCpm - $averageCpmEstimate"
            )
        }

        // Use the default floor if cpmFloorMultiplier has fewer than 2 values.
        var priceFloor = "0.0"
        var cpmFloor = ""
        var trackingKeyFloor = ""
        if (cpmFloorMultiplier.size >= 2) {
            // With nothing loaded, the floor uses only the average. Otherwise it takes the lower
            // of the average-based and max-loaded-CPM-based candidates, and a tie goes to fm2.
            if (AdmonMediation.instance.mediation.mediationController!!.maxController?.getInterstitialAdTypeLoadedCount() == 0) {
                priceFloor = (cpmFloorMultiplier[0] * averageCpmEstimate).toString()
                cpmFloor = cpmFloorMultiplier[0].toString()
                trackingKeyFloor = "fm1"
                Logger2.d(
                    TAG,
                    "ITCachingV3: updateDynamicBids: floor - $priceFloor averageCpm - $averageCpmEstimate"
                )
            } else {
                val maxInterstitialCpm =
                    AdmonMediation.instance.mediation.mediationController!!.maxController?.getInterstitialAdTypeMaxLoadedCpm()
                        ?: 0.0
                val priceFloor1 = cpmFloorMultiplier[0] * averageCpmEstimate
                val priceFloor2 = cpmFloorMultiplier[1] * maxInterstitialCpm
                // E.g. average 10.0, multipliers [0.5,0.8] and max CPM 8.0 give 5.0 against 6.4,
                // so fm1 at 5.0 is chosen.
                if (priceFloor1 < priceFloor2) {
                    priceFloor = priceFloor1.toString()
                    cpmFloor = cpmFloorMultiplier[0].toString()
                    trackingKeyFloor = "fm1"
                } else {
                    priceFloor = priceFloor2.toString()
                    cpmFloor = cpmFloorMultiplier[1].toString()
                    trackingKeyFloor = "fm2"
                }
                Logger2.d(
                    TAG,
                    "ITCachingV3: updateDynamicBids: floor - $priceFloor maxInterstitialCpm - $maxInterstitialCpm averageCpm - $averageCpmEstimate"
                )
            }
        }

        /**
         * The tracking string reads "average@floorKey@floorMult@ceilKey@ceilMult". The key and
         * multiplier are empty when the default "0.0" floor or "1000.0" ceil is kept.
         */
        val reloadCap = settings.bucketReloadCap[bucketIndex]

        // Create tracking data string.
        val trackingData = "$averageCpmEstimate@$trackingKeyFloor@$cpmFloor@$trackingKeyCeil@$cpmCeil"

        // Return the selected bucket's price floor and ceil.
        return ITCachingV3BucketData(bucketIndex, priceCeil, priceFloor, reloadCap, trackingData)
    }

    /**
     * Returns 0.0 below minRecordCount interstitial records. Otherwise it returns
     * reloadCpmThreshold times the average CPM of the last priceHistImps, e.g. 0.5 × (0.004×1000)
     * = 2.0.
     */
    fun getReloadCpmThresholdForIt(): Double {
        if (AdmonMediation.instance.featureController.historicalClient.getRecordCountForAdType(1) < minRecordCount) {
            return 0.0
        }
        val averageCpmInterstitial = AdmonMediation.instance.featureController.historicalClient.getAverageRevenueOfLastNImpressions(
            1,
           settings.priceHistImps
        ) * 1000
        val cpmThreshold = settings.reloadCpmThreshold * averageCpmInterstitial
        return cpmThreshold
    }

    /**
     * Same rule as the interstitial threshold, but it reads ad type 3 history for both the record
     * count and the average.
     */
    fun getReloadCpmThresholdForRv(): Double {
        if (AdmonMediation.instance.featureController.historicalClient.getRecordCountForAdType(3) < minRecordCount) {
            return 0.0
        }
        val averageCpmRewarded = AdmonMediation.instance.featureController.historicalClient.getAverageRevenueOfLastNImpressions(
            3,
            settings.priceHistImps
        ) * 1000
        val cpmThreshold = settings.reloadCpmThreshold * averageCpmRewarded
        return cpmThreshold
    }

    /**
     * "IT" is replaced before "RV", and both replacements are case-sensitive; e.g. "ITRV1" becomes
     * "interstitial_VIDEO_1".
     */
    private fun replaceReloadAdUnitPrefixes() {
        for (i in 0 until settings.reloadAdUnits.size) {
            val reloadAdUnit = settings.reloadAdUnits[i]

            // Replace "IT" with "interstitial_" and "RV" with "VIDEO_".
            val newReloadAdUnit = reloadAdUnit.replace(
                "IT",
                "interstitial_"
            )
                .replace("RV", "VIDEO_")
            settings.reloadAdUnits[i] = newReloadAdUnit
        }
    }

    companion object {
        /**
         * Shared log tag; getAdLoadedBucketData logs its entry under "Feature:" instead.
         */
        private const val TAG = "Mediation: Max: Feature:"
    }
}
