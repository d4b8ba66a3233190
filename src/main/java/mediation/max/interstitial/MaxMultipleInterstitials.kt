/*
 * Manages several interstitial slots named "interstitial_0", "interstitial_1" and so on, plus one
 * RV_BACKFILL slot, on the Max platform. All per-slot state lives in maps owned by
 * maxController.maxPlatform, which this class reads and writes through small accessors.
 * updateAdUnit registers slots and their ad unit ids. initialize() gives the first interstitial
 * and the backfill slot ad objects and loads them, and initialiseAdUnit then starts a chain of
 * scheduleInitializer calls that give the other registered slots ad objects one at a time, with a
 * memory check and growing delays. checkAndLoad sends each load request, with an optional dynamic
 * CPM ceiling and floor, and the platform callbacks update slot state, report tracking events and
 * request the next load.
 */
package mediation.max.interstitial

import ads.AdTrackingState
import ads.AdUnitController
import admon.mediation.AdmonMediation
import admon.health.AdmonMediationHealth
import ads.interstitial.MaxAdUnit
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import app.util2.AdmonAdUtils
import app.util2.DeviceMemory
import util.Logger2
import app.util2.TaskScheduler
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class MaxMultipleInterstitials(private var maxController: MaxController) : AdUnitController {

    /**
     * Set to true by initialize() before the first slot is set up. checkAndLoad, load, isAvailable
     * and show all return false until then.
     */
    private var isInitialized: Boolean = false
    /**
     * Set to true once scheduleInitializer finds no remaining count or no registered slot that
     * still lacks an ad object.
     */
    private var initCompleted: Boolean = false
    /**
     * True from just before interstitialShow until the show call returns false or the hidden or
     * display-failed callback runs.
     */
    private var placementPlaying: Boolean = false
    /**
     * Counts scheduled attempts since the last successful slot initialization and sets the backoff
     * delay in scheduleInitializer. It goes up when an attempt is scheduled, not when one fails,
     * and goes back to 0 after a success.
     */
    private var initRetryCount: Int = 0
    /**
     * Number of slots still to initialize after the first interstitial. initialize() sets it to
     * maxInterstitialAdUnits - 1 when multiple interstitials are enabled; for example, 4 gives 3.
     */
    private var remainingInitAdUnits: Int = 1

    /**
     * This accessor and those below read or write maps held by maxController.maxPlatform. This
     * class keeps no copy of its own.
     */
    fun getInitializedPlacementNames(): List<String> {
        return maxController.maxPlatform.interstitialInitializedPlacementNames
    }

    fun getLastInitializedPlacementName(): MaxAdUnit? {
        return maxController.maxPlatform.interstitialAdUnitWithLastInitializedAdObj
    }

    fun getNameToAdUnitMap(): HashMap<String, MaxAdUnit> {
        return maxController.maxPlatform.interstitialNameToAdUnitMap
    }

    fun updateNameToAdUnitMap(name: String, adUnit: MaxAdUnit?) {
        maxController.maxPlatform.updateInterstitialNameToAdUnitMap(name, adUnit)
    }

    fun getAdUnitForName(name: String): MaxAdUnit? {
        return maxController.maxPlatform.getInterstitialAdUnitForName(name)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getInterstitialNameForAdUnitId(adUnitId)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        return maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnitId, name)
    }

    private fun getAdUnitWithNullAdObj(): MaxAdUnit? {
        return maxController.maxPlatform.interstitialAdUnitWithNullAdObj
    }

    private fun getInitialisedAdUnitCount(): Int {
        return maxController.maxPlatform.interstitialNumberOfAdUnitsInitialised
    }

    /**
     * Always returns "interstitial_0", the name that updateAdUnit gives to the first id of the
     * INTERSTITIAL placement.
     */
    fun getFirstInterstitialName(): String {
        return "${"INTERSTITIAL".lowercase()}_0"
    }

    /**
     * Counts slots that are loaded, skipping the backfill slot. It reads the same map and filter
     * used by the two CPM methods below.
     */
    fun getNumberOfAdUnitsLoaded(): Int {
        var count: Int = 0
        for (adUnit in getNameToAdUnitMap().values) {
            if (adUnit != null && adUnit.loaded && adUnit.name != RV_BACKFILL) {
                count++
            }
        }
        return count
    }

    /**
     * Builds one "IT<last character of name>-<cpm>" entry per loaded non-backfill slot, with the
     * CPM computed as revenue times 1000, joined by "@". For example, interstitial_0 at revenue
     * 0.0025 and interstitial_1 at 0.001 give "IT0-2.5@IT1-1.0". With no loaded slot the result is
     * "".
     */
    fun getCPMDataForAllAdUnits(): String {
        val sb: StringBuilder = StringBuilder()
        for ((_, adUnit) in getNameToAdUnitMap()) {
            if (adUnit != null && adUnit.loaded && adUnit.name != RV_BACKFILL) {
                sb.append("IT${adUnit.name.last()}-")
                sb.append(adUnit.revenue * 1000)
                sb.append("@")
            }
        }
        // Each entry ends in "@", so the last character is cut off. This is only done when at
        // least one entry was written.
        return if (sb.length > 0) sb.substring(0, sb.length - 1) else ""
    }

    /**
     * Returns the highest revenue times 1000 among loaded non-backfill slots, or 0.0 when none is
     * loaded.
     */
    fun getMaxLoadedCpmCount(): Double {
        var maxCpm: Double = 0.0
        for ((_, adUnit) in getNameToAdUnitMap()) {
            if (adUnit != null && adUnit.loaded && adUnit.name != RV_BACKFILL) {
                maxCpm = max(maxCpm, adUnit.revenue * 1000)
            }
        }
        return maxCpm
    }

    /**
     * Does one step of the slot-initialization chain. It either schedules a delayed attempt for
     * one slot that has no ad object yet, or reports completion. It does nothing while multiple
     * interstitials are disabled.
     */
    private fun scheduleInitializer() {
        if (!maxController.maxFeatureControllerInstance.itCachingV3.isMultipleInterstitialsEnabled) { return }
        Logger2.d(TAG, "MaxMultipleInterstitials: scheduleInterstitialAdUnitInitializer")

        // Exponential backoff between attempts, capped at 160 seconds
        val delayMillis: Long = if (initRetryCount == 0) {
            // The first attempt runs at once. After that the delay starts at 10 s and doubles per
            // earlier attempt: count 1 gives 10000 ms, 2 gives 20000 ms, 4 gives 80000 ms, and 5
            // or more give 160000 ms.
            0L
        } else {
            (min(160.0, 10 * 2.0.pow(initRetryCount - 1)) * 1000).toLong()
        }

        // Picks a registered slot that still has no ad object, as left by updateAdUnit. A null
        // result means no slot is waiting.
        val adUnit: MaxAdUnit? = getAdUnitWithNullAdObj()
        // Has the form maxInterstitialAdUnits@initializedCount. It is rebuilt after a success so
        // that the reported count includes the new slot.
        var data2: String = "${maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits}@${getInitialisedAdUnitCount()}"
        Logger2.d(TAG, "MaxMultipleInterstitials: init logic: maxInterstitialAdUnits: $remainingInitAdUnits delayMillis: $delayMillis")
        // The count goes up before scheduling, so if this attempt is deferred for low memory, the
        // next call waits longer. When nothing remains or no slot is waiting, the else branch ends
        // the chain.
        if (remainingInitAdUnits > 0 && adUnit != null) {
            initRetryCount++
            val delay: Long = delayMillis
            TaskScheduler.scheduleTask({
                // Checked again inside the task because the count can change while the task waits
                // out its delay.
                if (remainingInitAdUnits>0) {
                    val availableMemory = DeviceMemory.getAvailableMemory()
                    val minMemoryAvailable = maxController.maxFeatureControllerInstance.itCachingV3.minMemoryAvailable
                    val data1 = "${initRetryCount}@${delay}@${availableMemory}"
                    val data3 = "${adUnit.adUnitId}@${adUnit.name}"
                    Logger2.d(TAG, "MaxMultipleInterstitials: init logic: availableMemory: $availableMemory $minMemoryAvailable")
                    // A minMemoryAvailable of -1 turns the check off. Otherwise, available memory
                    // at or below the threshold counts as a failed attempt and the whole step is
                    // rescheduled. The next call picks its slot again and uses the larger delay.
                    if (minMemoryAvailable != -1 && availableMemory <= minMemoryAvailable) {
                        AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, AD_UNIT_INIT, data2, "failed", data1, data3)
                        scheduleInitializer()
                    } else {
                        Logger2.d(TAG, "MaxMultipleInterstitials: init logic")
                        // With createAdObj true this creates the ad object, requests a load, and
                        // schedules the next scheduleInitializer after timeToInitialize seconds.
                        // The chain therefore continues from there, not from this task.
                        initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)
                        data2 = "${maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits}@${getInitialisedAdUnitCount()}"
                        AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, AD_UNIT_INIT, data2, "success", data1, data3)
                        // A success uses up one remaining slot and resets the backoff, so the next
                        // attempt's delay is 0 ms.
                        remainingInitAdUnits--
                        initRetryCount = 0
                    }
                }
            }, delay, InitErrorHandler)
        } else {
            // Reached when the remaining count is 0 or less, or when no registered slot lacks an
            // ad object.
            Logger2.d(TAG, "MaxMultipleInterstitials: init logic: init completed for all adUnits")
            initCompleted = true
            AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, AD_UNIT_INIT, data2, "completed", "", "")
        }

    }

    /**
     * Finds the slot by name. If it is missing, creates it and records it in both the name and id
     * maps, and returns quietly if creation fails. With createAdObj false it stops after
     * registration, so scheduleInitializer can later find it as a slot without an ad object. With
     * true it also creates the ad object and requests a load.
     */
    private fun initialiseAdUnit(interstitialName: String, interstitialAdUnitId: String, createAdObj: Boolean) {
        Logger2.d(TAG, "MaxMultipleInterstitials: initialiseAdUnit: interstitialName - $interstitialName interstitialAdUnitId - $interstitialAdUnitId adObj - $createAdObj")
        var adUnit: MaxAdUnit? = getAdUnitForName(interstitialName)
        if (adUnit == null) {
            adUnit = createInterstitialAdUnit(
                interstitialName,
                interstitialAdUnitId
            )
            if (adUnit == null) {
                Logger2.w(TAG, "MaxMultipleInterstitials: Interstitial could not assign ad unit Id")
                return
            }
            updateNameToAdUnitMap(interstitialName, adUnit)
            updateAdUnitIdToNameMap(interstitialAdUnitId, interstitialName)
        }

        Logger2.d(TAG, "MaxMultipleInterstitials: init logic: initialiseAdUnit: adUnit - ${adUnit.getJSONObject()} createAdObj - $createAdObj")
        if (!createAdObj) { return }
        createInterstitialAdObj(adUnit)
        // The load only happens once isInitialized is true; otherwise checkAndLoad returns false
        // and the slot stays unloaded.
        checkAndLoad(interstitialAdUnitId)
        // Only interstitial slots continue the scheduleInitializer chain; the backfill slot does
        // not.
        if (interstitialName == RV_BACKFILL) { return }
        Logger2.d(TAG, "MaxMultipleInterstitials: init logic: scheduleInterstitialAdUnitInitializer")
        // Converts seconds to milliseconds; for example, 30 gives 30000.
        val timeToInitialize: Long = maxController.maxFeatureControllerInstance.itCachingV3.timeToInitialize * 1000L
        TaskScheduler.scheduleTask({ scheduleInitializer() }, timeToInitialize, ScheduleInitErrorHandler)
    }

    /**
     * Sets up "interstitial_0" and then the backfill slot. When multiple interstitials are
     * disabled, remainingInitAdUnits keeps its default, but scheduleInitializer returns early in
     * that case anyway.
     */
    override fun initialize() {
        Logger2.d(TAG, "MaxMultipleInterstitials: initialize")
        if (maxController.maxFeatureControllerInstance.itCachingV3.isMultipleInterstitialsEnabled) {
            val maxInterstitialAdUnits = maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits
            remainingInitAdUnits = maxInterstitialAdUnits - 1
        }
        val arrayList = arrayListOf(getFirstInterstitialName(), RV_BACKFILL)
        for (name in arrayList) {
            // With the reduced rewarded video feature on, the backfill slot is never set up, and
            // isAvailable and show refuse it too.
            if (AdmonMediation.instance.featureController.getReducedRewardedVideo().isFeatureEnabled && name == RV_BACKFILL) {
                continue
            }
            if (AdmonMediation.instance.featureController.velnoRioInit.isFeatureEnabled) {
                val currentPhase = AdmonMediation.instance.featureController.velnoRioInit.currentPhase
                // Skips both slots in phase 1 with phase1Strength 3 or more, or in any phase of 2
                // or more. For example, phase 1 with strength 2 goes ahead, and phase 1 with
                // strength 3 or phase 2 skips. isAvailable and show apply the same test.
                if ((currentPhase == 1 && AdmonMediation.instance.featureController.velnoRioInit.phase1Strength >= 3) || currentPhase >= 2) {
                    continue
                }
            }
            var adUnit = getAdUnitForName(name)
            if (adUnit == null) {
                Logger2.w(TAG, "MaxMultipleInterstitials: adUnit not created till initialize")
                val adUnitId: String? = null
                // No ad unit id is passed. When isValidString rejects it, createInterstitialAdUnit
                // returns null and the branch below ends initialization.
                adUnit = createInterstitialAdUnit(name, adUnitId)
                if (adUnit == null) {
                    Logger2.w(TAG, "MaxMultipleInterstitials: Interstitial initialization skipped")
                    AdmonMediation.instance.mediation.trackAd("interstitial", INTERSTITIAL_INIT, "", "fail", "", "")
                    // Leaves initialize() entirely. Any later name, the success report and the
                    // health check are all skipped.
                    return
                }
                updateNameToAdUnitMap(adUnit.name, adUnit)
                updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
            }
            // Must be set before initialiseAdUnit, because the checkAndLoad inside it refuses to
            // load while isInitialized is false.
            isInitialized = true
            initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)
            // The backfill slot gets no ad_unit_init report.
            if (adUnit.name == RV_BACKFILL) { continue }
            val data1 = "${maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits}@${getInitialisedAdUnitCount()}"
            // The fields are retry count, delay (always 0 here) and available memory. They take
            // the same trackAd position as data1 in scheduleInitializer, while this data1 takes
            // the position of its data2.
            val data2 = "${initRetryCount}@0@${DeviceMemory.getAvailableMemory()}"
            val data3 = "${adUnit.adUnitId}@${adUnit.name}"
            AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, AD_UNIT_INIT, data1, "success", data2, data3)
        }
        // Reached after every name was either set up or skipped. Success is reported even when
        // feature flags skipped both names.
        AdmonMediation.instance.mediation.trackAd("interstitial", INTERSTITIAL_INIT, "", "success", "", "")
        AdmonMediationHealth.checkInitialization(INTERSTITIAL)
    }

    fun isPlacementPlaying(): Boolean {
        return placementPlaying
    }

    /**
     * Resolves the slot by id, or falls back to the first interstitial when the id is not valid.
     * It returns true with no new request when the slot is already loaded and available. Otherwise
     * it records the request, applies dynamic bids to non-backfill slots, reports tracking events
     * and returns the result of interstitialLoad.
     */
    fun checkAndLoad(adUnitId: String?): Boolean {
        Logger2.d(TAG, "MaxMultipleInterstitials: checkAndLoad: adUnitId - $adUnitId")
        if (!isInitialized) { return false }
        Logger2.d(TAG, "MaxMultipleInterstitials: Calling to load interstitial $adUnitId")

        val adUnit: MaxAdUnit?
        if (!AdmonAdUtils.isValidString(adUnitId)) {
            adUnit = getAdUnitForName(getFirstInterstitialName())
        } else {
            adUnit = getAdUnitForAdUnitId(adUnitId!!) as MaxAdUnit
        }

        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for multiple interstitial in load $adUnitId")
            return false
        }

        // A slot that is both loaded and available is not requested again.
        if (adUnit.loaded && isAvailable(adUnit.name)) {
            Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial load already in progress")
            return true
        }

        // loadInProgress makes reload() leave the slot alone until onAdLoaded or onAdLoadFailed
        // clears it.
        adUnit.incRequestCount()
        adUnit.setRequestTimeStamp()
        adUnit.loadInProgress = true
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val itCachingV3 = maxController.maxFeatureControllerInstance.itCachingV3
        // The bucket data may be null. In that case bucket is -1, ceiling and floor are "",
        // reloadCap is 0, and no dynamic bids are applied.
        val data = itCachingV3.getAdLoadedBucketData()
        val bucket = data?.bucket ?: -1
        val cpmCeilValueToSet = data?.cpmCeil ?: ""
        val cpmFloorValueToSet = data?.cpmFloor ?: ""
        val reloadCap = data?.reloadCap ?: 0
        val dynamicBidsTrackingData = data?.trackingData ?: ""

        // Has the form loadedCount@initializedCount@backfillAvailable@maxInterstitialAdUnits.
        // onAdLoaded and onAdLoadFailed report the same layout.
        var data1 = "${getNumberOfAdUnitsLoaded()}@${getInitialisedAdUnitCount()}@${isAvailable(RV_BACKFILL)}@${maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits}"

        var setSuccess = false
        var setFail = false
        if (adUnit.name != RV_BACKFILL) {
            if (maxController.maxFeatureControllerInstance.itCachingV3.isDynamicBidsEnabled && data != null) {
                Logger2.d(TAG, "MaxMultipleInterstitials: Dynamic Bids: reloadCap - $reloadCap cpmCeilValueToSet - $cpmCeilValueToSet cpmFloorValueToSet - $cpmFloorValueToSet retryCount - ${adUnit.retryCount}")
                setSuccess = AdmonAdUtils.isValidString(cpmCeilValueToSet)
                // setSuccess is true when the ceiling is a valid string. setFail is true when the
                // floor will be sent, which needs floorSwitch on, a reloadCap of -1 or a
                // retryCount no higher than reloadCap, and a valid floor. For example, with
                // reloadCap 2, retry 2 sends the floor and retry 3 does not.
                if ((maxController.maxFeatureControllerInstance.itCachingV3.floorSwitch && (reloadCap == -1 || adUnit.retryCount <= reloadCap) && AdmonAdUtils.isValidString(cpmFloorValueToSet))) setFail = true
                setDynamicBids(adUnit, if(setSuccess) cpmCeilValueToSet else "", if(setFail) cpmFloorValueToSet else "", bucket, dynamicBidsTrackingData)
            }
            // The reported ceiling and floor are the slot's stored values, which setDynamicBids
            // changes only when the platform accepted them.
            if (setSuccess || setFail) {
                val data2 = "${adUnit.cpmCeil}@${adUnit.cpmFloor}@${adUnit.requestCount}"
                val data3 = "${adUnit.adUnitId}@${adUnit.name}"
                AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, "pcf_set", data1, data2, "", data3)
            }
        }

        var data2 = "${adUnit.retryCount}@${adUnit.requestCount}"
        // Records the values that were requested and the two flags, whether or not the platform
        // accepted them.
        var data3 = "${bucket}@${cpmCeilValueToSet}@${setSuccess}@${cpmFloorValueToSet}@${setFail}@${dynamicBidsTrackingData}"
        var data4 = "${adUnit.adUnitId}@${adUnit.name}@${buildRevenueKey()}"
        AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, REQUEST, data1, data2, data3, data4)

        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()
        var requestInterstitial = false
        Logger2.d(TAG, "MaxMultipleInterstitials: Request interstitial placement")
        val eligible = maxController.maxAmazon.isInterstitialEligible
        // The interstitialLoad result becomes the return value of checkAndLoad.
        requestInterstitial = maxController.maxPlatform.interstitialLoad(adUnit, eligible)
        // A retryCount of 0 or 1 is labelled "fresh", and 2 or more is labelled "retry".
        var data5 = if (adUnit.retryCount>1) "retry" else "fresh"
        data5 += "@${adUnit.cpmCeil}@${adUnit.cpmFloor}"
        data4 = "${adUnit.adUnitId}@@@${adUnit.requestCount}"
        AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, REQUEST, adUnit.getAdTimeSinceView().toString(), data5, data4)

        return requestInterstitial
    }

    /**
     * Uses the first of maxController.interstitialPlacementNames, so that list must not be empty.
     * For example, revenue 0.0025 gives "<name>-2.500000", and a name with no ad unit gives a
     * value of 0.
     */
    private fun buildRevenueKey(): String {
        val firstInterstitialName = maxController.interstitialPlacementNames[0]
        val adUnitForName = maxController.getAdUnitForName(firstInterstitialName)
        var firstITRevenue = if (adUnitForName != null) adUnitForName.revenue * 1000 else 0.0
        return "${firstInterstitialName}-${AdmonAdUtils.formatStringDouble(firstITRevenue, "%.6f")}"
    }

    fun createInterstitialAdObj(adUnit: MaxAdUnit) {
        Logger2.d(TAG, "MaxMultipleInterstitials: createInterstitialAdObj: adUnitId - ${adUnit.adUnitId}")
        maxController.maxPlatform.interstitialCreateAdObj(adUnit)
    }

    // Names containing "interstitial" are regular interstitials, the backfill slot is treated as w2e
    private fun createInterstitialAdUnit(name: String, adUnitId: String?): MaxAdUnit? {
        Logger2.d(TAG, "MaxMultipleInterstitials: createInterstitialAdUnit: name - $name adUnitId - $adUnitId")
        if (AdmonAdUtils.isValidString(name)) {
            if (name.contains(INTERSTITIAL.lowercase()) || name == RV_BACKFILL) {
                val interpretedAdType = if (name.contains(INTERSTITIAL.lowercase())) 1 else 3
                val adType = if (name.contains(INTERSTITIAL.lowercase())) "interstitial" else "w2e"
                if (!AdmonAdUtils.isValidString(adUnitId)) {
                    return null
                }
                return MaxAdUnit(name, 1, interpretedAdType, adUnitId!!, adType)
            }
        }
        return null
    }

    /**
     * Changes the type of one slot only. resetInterpretedAdType restores the default for every
     * slot.
     */
    fun setInterpretedAdType(placementName: String, number: Int) {
        val adUnit: MaxAdUnit? = getAdUnitForName(placementName)
        if (adUnit == null) { return }
        adUnit.interpretedAdType = number
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Restores 1 for names containing "interstitial" and 3 for RV_BACKFILL, then writes each slot
     * back to the map.
     */
    fun resetInterpretedAdType() {
        for ((_, adUnit) in getNameToAdUnitMap()) {
            if (adUnit != null) {
                if (adUnit.name.contains(INTERSTITIAL.lowercase())) {
                    adUnit.interpretedAdType = 1
                } else if (adUnit.name == RV_BACKFILL) {
                    adUnit.interpretedAdType = 3
                }
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    /**
     * The floor is passed to the platform only while floorSwitch is on; otherwise null is sent.
     * The slot's ceiling, floor, bucket and tracking data change only when the platform call
     * returns true, so a rejected call keeps the previous values.
     */
    private fun setDynamicBids(adUnit: MaxAdUnit, cpmCeilValueToSet: String, cpmFloorValueToSet: String, bucket: Int, dynamicBidsTrackingData: String) {
        val ret = if (maxController.maxFeatureControllerInstance.itCachingV3.floorSwitch) {
            maxController.maxPlatform.interstitialSetDynamicBids(adUnit, cpmCeilValueToSet, cpmFloorValueToSet, true)
        } else {
            maxController.maxPlatform.interstitialSetDynamicBids(adUnit, cpmCeilValueToSet, null, true)
        }
        if (ret) {
            adUnit.cpmCeil = cpmCeilValueToSet
            adUnit.cpmFloor = cpmFloorValueToSet
            adUnit.requestBucket = bucket
            adUnit.dynamicBidTrackingData = dynamicBidsTrackingData
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * The health check runs on the raw arguments, before they are validated. Placement names other
     * than INTERSTITIAL and RV_BACKFILL are ignored.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        Logger2.d(TAG, "MaxMultipleInterstitials: updateAdUnit $adUnitIds")

        AdmonMediationHealth.checkAdUnitsComputed(placementName, adUnitIds)

        if (!AdmonAdUtils.isValidString(placementName) || !AdmonAdUtils.isValidList(adUnitIds)) {
            Logger2.e(TAG, "MaxMultipleInterstitials: parameter name not valid for multiple interstitial in updateAdUnit")
            return
        }

        if (placementName == INTERSTITIAL) {
            for (i in adUnitIds.indices) {
                // Ids map to slots by position: ids [a, b, c] give interstitial_0=a,
                // interstitial_1=b and interstitial_2=c.
                val interstitialName: String = "${placementName.lowercase()}_${i}"
                val interstitialAdUnitId: String = adUnitIds[i]

                val adUnit: MaxAdUnit? = getAdUnitForName(interstitialName)
                if (adUnit != null) {
                    adUnit.adUnitId = interstitialAdUnitId
                    updateNameToAdUnitMap(interstitialName, adUnit)
                    updateAdUnitIdToNameMap(interstitialAdUnitId, interstitialName)
                    // An existing slot takes its new id and reloads at once. A new slot is only
                    // registered, and scheduleInitializer gives it an ad object later.
                    checkAndLoad(adUnit.adUnitId)
                } else {
                    initialiseAdUnit(interstitialName, interstitialAdUnitId, false)
                }
            }
        } else if (placementName == RV_BACKFILL) {
            val adUnit: MaxAdUnit? = getAdUnitForName(placementName)
            if (adUnit != null) {
                // Only the first id is used for the backfill slot.
                adUnit.adUnitId = adUnitIds[0]
                updateNameToAdUnitMap(placementName, adUnit)
                updateAdUnitIdToNameMap(adUnitIds[0], placementName)
                checkAndLoad(adUnit.adUnitId)
            } else {
                initialiseAdUnit(placementName, adUnitIds[0], false)
            }
        }

    }

    /**
     * An invalid name falls back to "interstitial_0", and an unknown name returns false. The load
     * itself goes through checkAndLoad using the slot's id.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d(TAG, "MaxMultipleInterstitials: load")
        if (!isInitialized) { return false }
        var adUnit: MaxAdUnit
        var name: String = placementName
        if (!AdmonAdUtils.isValidString(name)) { name = getFirstInterstitialName() }
        adUnit = getAdUnitForName(name) ?: return false
        return checkAndLoad(adUnit.adUnitId)
    }

    /**
     * Applies the same feature-flag gates as initialize. A slot counts as available only when it
     * is marked loaded and the platform also reports it ready.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d(TAG, "MaxMultipleInterstitials: isAvailable: placementName - $placementName")
        if (!isInitialized) { return false }
        if (AdmonMediation.instance.featureController.getReducedRewardedVideo().isFeatureEnabled && placementName == RV_BACKFILL) { return false }
        if (AdmonMediation.instance.featureController.velnoRioInit.isFeatureEnabled) {
            val currentPhase = AdmonMediation.instance.featureController.velnoRioInit.currentPhase
            if ((currentPhase == 1 && AdmonMediation.instance.featureController.velnoRioInit.phase1Strength >= 3) || currentPhase >= 2) {
                return false
            }
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for interstitial in isAvailable")
            return false
        }

        return adUnit.loaded && maxController.maxPlatform.interstitialIsReady(adUnit)
    }

    override fun show(placementName: String): Boolean {
        Logger2.d(TAG, "MaxMultipleInterstitials: show: placementName - $placementName")
        if (!isInitialized) { return false }
        if (AdmonMediation.instance.featureController.getReducedRewardedVideo().isFeatureEnabled && placementName == RV_BACKFILL) { return false }
        if (AdmonMediation.instance.featureController.velnoRioInit.isFeatureEnabled) {
            val currentPhase = AdmonMediation.instance.featureController.velnoRioInit.currentPhase
            if ((currentPhase == 1 && AdmonMediation.instance.featureController.velnoRioInit.phase1Strength >= 3) || currentPhase >= 2) {
                return false
            }
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for interstitial in show")
            return false
        }

        // Repeats the gates through isAvailable, and also requires the slot to be loaded and
        // ready.
        if (isAvailable(placementName)) {
            val data3 = "${adUnit.adUnitId}@@@${adUnit.requestCount}@${adUnit.gameViewRequestCount}"
            AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, VIEW_REQUEST, "", "", data3)
            // Set before showing, and cleared by a failed show and the hidden and display-failed
            // callbacks.
            placementPlaying = true

            val shown = maxController.maxPlatform.interstitialShow(adUnit)
            // A failed show clears the flag at once, because no hidden or display-failed callback
            // is guaranteed to follow.
            if (!shown) placementPlaying = false
            return shown
        } else {
            Logger2.e(TAG, "MaxMultipleInterstitials: placement not ready for interstitial in show")
            return false
        }
    }

    /**
     * Always returns false; interstitials cannot be hidden here.
     */
    override fun hide(): Boolean {
        return false
    }

    /**
     * Skips a slot with a load in progress. Otherwise it destroys the ad object, clears the loaded
     * state, creates a new ad object and loads it through load(), which requires isInitialized.
     */
    override fun reload(placementName: String) {
        Logger2.d(TAG, "MaxMultipleInterstitials: reload - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for interstitial in reload")
            return
        }
        if (adUnit.loadInProgress) { return }
        Logger2.d(TAG, "MaxMultipleInterstitials: destroying adObj - ${adUnit.adUnitId}")
        maxController.maxPlatform.interstitialDestroy(adUnit)
        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        createInterstitialAdObj(adUnit)
        load(placementName)
    }

    /**
     * Clears the in-progress flag and both retry counts even when the platform does not report the
     * ad ready. Revenue, network and loaded are set only when it is ready.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial loaded ${ad.adUnitId}")
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(TAG, "MaxInterstitial: adUnit not present for interstitial in onAdLoaded")
            return
        }

        Logger2.d(TAG, "MaxMultipleInterstitials: loaded placement name ${adUnit.name}")
        adUnit.loadInProgress = false
        adUnit.resetRetryCount()
        adUnit.resetReloadBucketRetryCount()
        if (maxController.maxPlatform.interstitialIsReady(adUnit)) {
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val itCachingV3 = maxController.maxFeatureControllerInstance.itCachingV3
        val data = itCachingV3.getAdLoadedBucketData()
        val bucket = data?.bucket ?: -1

        val data1 = "${getNumberOfAdUnitsLoaded()}@${getInitialisedAdUnitCount()}@${isAvailable(RV_BACKFILL)}@${maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits}"
        val data2 = "${adUnit.getAdTimeSinceRequest()}@${AdmonAdUtils.getCurrentTimestamp() - AdmonMediation.instance.applicationData.getLastInterstitialShowTime()}@${adUnit.retryCount}@${adUnit.requestCount}"
        val retrievedCPM = adUnit.revenue * 1000
        // An empty ceiling is reported as "1000.0" and an empty floor as "0.0". Each flag is true
        // only when a value other than "" and that default was set.
        val data3 = "${retrievedCPM}@${adUnit.cpmCeil.ifEmpty { "1000.0" }}@${
            adUnit.cpmCeil!=""
                    && adUnit.cpmCeil != "1000.0"
        }@${adUnit.cpmFloor.ifEmpty { "0.0" }}@${
            adUnit.cpmFloor!=""
                    && adUnit.cpmFloor != "0.0"
        }@${adUnit.requestBucket}@${bucket}@${adUnit.dynamicBidTrackingData}"
        val data4 = "${adUnit.adUnitId}@${adUnit.name}@${buildRevenueKey()}"
        AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, "load", data1, data2, data3, data4)

        val mediationController = AdmonMediation.instance.mediation.mediationController
        // mediationController must be set before any platform callback arrives, because it is
        // dereferenced with !!.
        mediationController!!.onAdLoaded(AdmonAdUtils.createAdmonAd(ad, INTERSTITIAL))
    }

    /**
     * Counts the failure, clears the loading and loaded flags, reports a load_fail event, and
     * schedules another checkAndLoad after a delay.
     */
    fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial load failed $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(TAG, "MaxInterstitial: adUnit not present for interstitial in onAdLoadFailed")
            return
        }

        Logger2.d(TAG, "MaxMultipleInterstitials: load fail placement name ${adUnit.name}")
        adUnit.incRetryCount()
        adUnit.loadInProgress = false
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val itCachingV3 = maxController.maxFeatureControllerInstance.itCachingV3
        val data = itCachingV3.getAdLoadedBucketData()
        val bucket = data?.bucket ?: -1

        val data1 = "${getNumberOfAdUnitsLoaded()}@${getInitialisedAdUnitCount()}@${isAvailable(RV_BACKFILL)}@${maxController.maxFeatureControllerInstance.itCachingV3.maxInterstitialAdUnits}"
        val data2 = "${adUnit.getAdTimeSinceRequest()}@${AdmonAdUtils.getCurrentTimestamp() - AdmonMediation.instance.applicationData.getLastInterstitialShowTime()}@${adUnit.retryCount}@${adUnit.requestCount}"
        val retrievedCPM = adUnit.revenue * 1000
        // Unlike onAdLoaded, empty values are reported as they are, and the flags compare only
        // against "0.0" and "1000.0".
        val data3 = "${retrievedCPM}@${adUnit.cpmCeil}@${
            adUnit.cpmCeil != "0.0"
                    && adUnit.cpmCeil != "1000.0"
        }@${adUnit.cpmFloor}@${
            adUnit.cpmFloor != "0.0"
        }@${adUnit.requestBucket}@${bucket}@${adUnit.dynamicBidTrackingData}"
        val data4 = "${adUnit.adUnitId}@${adUnit.name}@${buildRevenueKey()}"
        AdmonMediation.instance.mediation.trackAd(MULTIPLE_INTERSTITIALS, "load_fail", data1, data2, data3, data4)

        // Backfill retries back off exponentially; others retry immediately until the reload cap is reached
        val retryDelay: Long
        val reloadCap: Int = maxController.maxFeatureControllerInstance.itCachingV3.getAdLoadedBucketData()?.reloadCap ?: 0
        // The branch is chosen by interpretedAdType, not by name, so any slot set to type 3 uses
        // this backoff. The delay is 2 to the power of min(6, retryCount) seconds: retry 1 gives
        // 2000 ms, 3 gives 8000 ms, and 6 or more give 64000 ms.
        if (adUnit.interpretedAdType == 3) {
            retryDelay = 2.0.pow(min(6.0, adUnit.retryCount.toDouble())).toLong() * 1000
        } else if (adUnit.retryCount <= reloadCap) {
            retryDelay = 0
        } else {
            // Past the cap, the delay uses the separate bucket retry count: count 1 gives 2000 ms
            // and 6 or more give 64000 ms. onAdLoaded resets that count.
            adUnit.incReloadBucketRetryCount()
            val reloadBucketRetryCount = min(6.0, adUnit.reloadBucketRetryCount.toDouble())
            retryDelay = 2.0.pow(reloadBucketRetryCount).toLong() * 1000
        }
        // The retry goes through checkAndLoad, so it is dropped before initialization and skipped
        // if the slot is already loaded and ready.
        TaskScheduler.scheduleTask({ checkAndLoad(adUnit.adUnitId) }, retryDelay, RetryLoadErrorHandler)

    }

    /**
     * A shown slot is spent: its revenue and loaded state are cleared, so loaded counts and CPM
     * figures leave it out. The next load is started by the hidden or display-failed callback.
     */
    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial view property ${ad.placement}")
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for interstitial in onAdDisplayed")
            return
        }

        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * The last show time recorded here is what the load and load_fail reports use to measure the
     * time since the last show.
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial view ${ad.placement}")
        AdmonMediation.instance.applicationData.setInterstitialView(true)
        AdmonMediation.instance.applicationData.setLastInterstitialShowTime()
        val mediationController = AdmonMediation.instance.mediation.mediationController
        mediationController!!.onAdDisplayed(AdmonAdUtils.createAdmonAd(ad, INTERSTITIAL))
        val mediationData = AdmonMediation.instance.mediation.mediationData
        mediationData.setScreenAfterAppPause("IT")
    }

    /**
     * placementPlaying is cleared before the lookup, so it is reset even for an unknown ad unit
     * id. The type set by placement is then overwritten by resetInterpretedAdType, which leaves
     * every slot at its default, before the next load is requested for the callback's placement.
     */
    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial hidden property ${ad.placement}")
        placementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for interstitial in onAdHiddenProperties")
            return
        }

        if (ad.placement == INTERSTITIAL) {
            adUnit.interpretedAdType = 1
        } else if (ad.placement == RV_BACKFILL) {
            adUnit.interpretedAdType = 3
        }
        resetInterpretedAdType()
        load(ad.placement)
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial hidden ${ad.placement}")
        val applicationData = AdmonMediation.instance.applicationData
        applicationData.setLastInterstitialCloseTime()
        val mediationController = AdmonMediation.instance.mediation.mediationController
        mediationController!!.onAdHidden(AdmonAdUtils.createAdmonAd(ad, INTERSTITIAL))
    }

    /**
     * Only logs; click handling happens in onAdClickedLogic.
     */
    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial clicked property ${ad.placement}")
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial clicked ${ad.placement}")
        val mediationController = AdmonMediation.instance.mediation.mediationController
        mediationController!!.onAdClicked(AdmonAdUtils.createAdmonAd(ad, INTERSTITIAL))
    }

    /**
     * Works like the hidden path, but first clears revenue, network and loaded, because the ad was
     * never shown.
     */
    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial view failed property ${ad.placement}")
        placementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e(TAG, "MaxMultipleInterstitials: adUnit not present for interstitial in onAdDisplayedFailed")
            return
        }

        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        adUnit.loaded = false
        if (ad.placement == INTERSTITIAL) {
            adUnit.interpretedAdType = 1
        } else if (ad.placement == RV_BACKFILL) {
            adUnit.interpretedAdType = 3
        }

        updateNameToAdUnitMap(adUnit.name, adUnit)
        resetInterpretedAdType()
        load(ad.placement)
    }

    /**
     * Passes the error text through to the mediation controller with the ad.
     */
    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d(TAG, "MaxMultipleInterstitials: Interstitial view failed ${ad.placement}")
        val mediationController = AdmonMediation.instance.mediation.mediationController
        mediationController!!.onAdDisplayFailed(
            AdmonAdUtils.createAdmonAd(ad, INTERSTITIAL),
            error
        )
    }

    /**
     * INTERSTITIAL and RV_BACKFILL are placement names. The lowercase form of INTERSTITIAL builds
     * slot names and sets the slot type, and the other constants are tracking event labels.
     */
    companion object {
        private const val TAG = "Mediation: Max:"
        private const val INTERSTITIAL = "INTERSTITIAL"
        private const val RV_BACKFILL = "RV_BACKFILL"
        private const val MULTIPLE_INTERSTITIALS = "multiple_interstitials"
        private const val AD_UNIT_INIT = "ad_unit_init"
        private const val INTERSTITIAL_INIT = "interstitial_init"
        private const val REQUEST = "request"
        private const val VIEW_REQUEST = "view_request"
    }

}
