/*
 * Decides when a shown interstitial (type 1) or rewarded video (type 3) ad is closed on the user's
 * behalf, and triggers that close. initialize loads one of two runtime sets per ad type, chosen by
 * experiment variant, then checks eligibility and picks each type's close delay from the user's
 * cohort bucket. onAdDisplayed starts two pieces of work: a grant approval, which is immediate or
 * comes after 15 seconds, and a close timer. onUserRewarded can also approve the grant.
 * tryForceClose closes the ad only once every condition holds, and onAppResume cancels pending
 * jobs and clears the per-ad flags.
 */
package feature.forceclose

import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import ads.RuntimeLoader
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.TaskScheduler
import app.util2.UserEligibility
import kotlinx.coroutines.Job

internal class ForceCloseFeature : RuntimeLoader {

    /**
     * Set only inside loadRuntime, and only when both config sets for the type are valid strings;
     * updateEligibility skips a type whose flag is false.
     */
    private var itRuntimeReady = false
    private var rvRuntimeReady = false
    /**
     * Set to true only by the matching evaluate method when every check passes.
     */
    private var itEligible = false
    private var rvEligible = false
    /**
     * Close delays in seconds, looked up once per cohort; they stay 0 for a type that is not
     * eligible.
     */
    private var itCloseDelaySeconds = 0
    private var rvCloseDelaySeconds = 0
    /**
     * Per-ad flags: grantApproved and forceCloseTimeReached are cleared after a close and on app
     * resume, and adClicked is cleared only on resume.
     */
    private var grantApproved = false
    private var adClicked = false
    private var forceCloseTimeReached = false
    private var forceClosed = false
    /**
     * Handles to the scheduled tasks, kept so onAppResume can cancel them.
     */
    private var grantJob: Job? = null
    private var closeJob: Job? = null

    private val adConfig = ForceCloseRuntime()
    private val networkParser = ForceCloseConfig()

    /**
     * Called by both timers and by onUserRewarded, so whichever condition is met last performs the
     * close.
     */
    fun tryForceClose() {
        Logger2.d(
            "Feature:", "ForceClose: closing current ad " +
                "isAdClicked - " + adClicked + " " +
                "isAppPause - " + AdmonMediation.instance.applicationData.appPause + " " +
                "grantApproved - " + grantApproved + " " +
                "onForceCloseTimeReached - " + forceCloseTimeReached
        )

        // Example: with an optional grant and a 10 second delay, the call at 10 s fails because
        // the grant is not yet approved, and the call at 15 s closes the ad if the app is still
        // paused and nothing was clicked.
        if (!adClicked && AdmonMediation.instance.applicationData.appPause && grantApproved
            && forceCloseTimeReached
        ) {
            AdmonMediation.instance.featureController.featurePlatform
                .forceCloseAd()
            forceClosed = true
            // Clearing these two flags stops a later call from closing again before new timers
            // fire.
            grantApproved = false
            forceCloseTimeReached = false
        }
    }

    fun isAnyEligible(): Boolean {
        return isItEligible() || isRvEligible()
    }

    fun isItEligible(): Boolean {
        return itEligible
    }

    fun isRvEligible(): Boolean {
        return rvEligible
    }

    // adType 1 is interstitial, 3 is rewarded video
    fun isNetworkEligible(adType: Int, network: String?): Boolean {
        // A type needs its own eligibility plus either "all" (any case) or the network in the
        // parsed list; any adType other than 1 or 3 returns false.
        return if (adType == 1) {
            isItEligible() && (adConfig.itEnabledNetworks.equals(
                "all",
                true
            ) || networkParser.getItEnabledNetworkFromJson().contains(network))
        } else (adType == 3 && isRvEligible()) && (adConfig.rvEnabledNetworks.equals(
            "all",
            true
        ) || networkParser.getRvEnabledNetworkFromJson().contains(network))
    }

    fun findCohortForceCloseTime(cohorts: List<Int>, clickTime: List<Int>): Int {
        // The bucket index selects the delay at the same position; evaluate*Eligibility requires
        // equal list sizes, and an index outside clickTime throws IndexOutOfBoundsException.
        return clickTime[UserEligibility.getCohortBucketIndex(cohorts)]
    }

    override fun initialize() {
        Logger2.d("Feature:", "ForceClose: initialize")
        // If neither runtime loaded, every type stays ineligible with zero delays.
        if (!loadRuntime()) {
            return
        }

        // Eligibility must be settled first, because computeForceCloseDelays reads the eligibility
        // flags.
        updateEligibility()
        computeForceCloseDelays()
        networkParser.initialize()
    }

    fun computeForceCloseDelays() {
        if (isItEligible()) itCloseDelaySeconds =
            findCohortForceCloseTime(adConfig.itCohortBucket, adConfig.itForceCloseTime)
        if ((isRvEligible())) rvCloseDelaySeconds =
            findCohortForceCloseTime(adConfig.rvCohortBucket, adConfig.rvForceCloseTime)
    }

    fun onAdClicked() {
        // A recorded click blocks any force close until onAppResume clears it.
        if (isAnyEligible()) adClicked = true
    }

    fun onAdDisplayed(
        adType: Int,
        networkName: String,
        grantOptional: Boolean,
        isRv2Inter: Boolean
    ) {
        // Ads flagged isRv2Inter are ignored unless the runtime sets forceCloseRvInIt.
        if (isRv2Inter && !adConfig.forceCloseRvInIt) return
        if (isNetworkEligible(adType, networkName)) {
            Logger2.d(
                "Feature:",
                "ForceClose: Ad eligible for force close"
            )
            // when the grant is optional, approve it only after 15 seconds
            if (grantOptional) grantJob = TaskScheduler.scheduleTask({
                // Approval also calls tryForceClose in case the close timer has already fired.
                grantApproved = true
                tryForceClose()
            }, 15000L, { error: Exception ->
                Logger2.e("Feature:", "Could not schedule grant approved from force close", error)
            })
            else grantApproved = true

            // force close the ad after the cohort's delay from this call
            val clickTimeSeconds = if (adType == 1) itCloseDelaySeconds else rvCloseDelaySeconds
            Logger2.d(
                "Feature:",
                "ForceClose: closing ad in $clickTimeSeconds seconds"
            )

            // The delay is converted to milliseconds, for example 30 s becomes 30000 ms; a second
            // display before resume replaces the stored handle.
            closeJob = TaskScheduler.scheduleTask({
                forceCloseTimeReached = true
                tryForceClose()
            }, clickTimeSeconds*1000L, { error: Exception ->
                Logger2.e("Feature:", "Could not schedule force close of ad", error)
            })
        }
    }

   /**
    * Treats returning to the app as the end of the ad session, so stale timers cannot close a
    * later ad.
    */
   fun onAppResume() {
        grantJob?.let { if (it.isActive) it.cancel() }
        closeJob?.let { if (it.isActive) it.cancel() }
        grantJob = null
        closeJob = null
        adClicked = false
        forceCloseTimeReached = false
        grantApproved = false
    }

    fun onUserRewarded() {
        // Returns early only when the app is not paused and no type is eligible; if the app is
        // paused, the grant is approved whatever the eligibility.
        if (!AdmonMediation.instance.applicationData.appPause && !isAnyEligible()) return
        grantApproved = true
        tryForceClose()
    }

    override fun loadRuntime(): Boolean {
        val itConfig1 = AdmonMediation.instance.admonConfig.getRuntime("admon_force_close_inter_set1")
        val itConfig2 = AdmonMediation.instance.admonConfig.getRuntime("admon_force_close_inter_set2")
        var itFcConfig = ""
        // Both sets must be valid before either is used; variant 2 picks set2, variant 1 picks
        // set1, and any other variant passes an empty string to the loader.
        if (AdmonAdUtils.isValidString(itConfig1) && AdmonAdUtils.isValidString(itConfig2)) {
            itFcConfig =
                when (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_inter_force_close")) {
                    2 -> itConfig2
                    1 -> itConfig1
                    else -> ""
                }
            itRuntimeReady = adConfig.loadItRuntime(itFcConfig)
        }

        val rvConfig1 =
            AdmonMediation.instance.admonConfig.getRuntime("admon_force_close_w2e_set1")
        val rvConfig2 =
            AdmonMediation.instance.admonConfig.getRuntime("admon_force_close_w2e_set2")
        var rvFcConfig = ""
        if (AdmonAdUtils.isValidString(rvConfig1) && AdmonAdUtils.isValidString(rvConfig2)) {
            rvFcConfig =
                when (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_w2e_force_close")) {
                    2 -> rvConfig2
                    1 -> rvConfig1
                    else -> ""
                }
            rvRuntimeReady = adConfig.loadRvRuntime(rvFcConfig)
        }

        // Reports health as loaded when at least one type loaded, with both chosen configs joined
        // by "&&".
        AdmonFeatureHealth.checkRuntime("ForceClose",
            itRuntimeReady || rvRuntimeReady, "$itFcConfig&&$rvFcConfig", adConfig.toString())
        return itRuntimeReady || rvRuntimeReady
    }

    override fun updateEligibility() {
        Logger2.d("Feature:", "ForceClose: updateEligibility")
        if (itRuntimeReady) evaluateItEligibility()
        if (rvRuntimeReady) evaluateRvEligibility()
    }

    fun evaluateItEligibility() {
        // Every check runs, not just the first failing one, so the report lists all reasons joined
        // by "@". Example: switch off and sizes 3 vs 2 give desc "ad_switch@feature_runtime@" and
        // value "false@3_2@".
        val desc = StringBuilder()
        val value = StringBuilder()
        var enable = true
        if (!adConfig.itSwitch) {
            enable = false
            desc.append("ad_switch").append("@")
            value.append(adConfig.itSwitch).append("@")
        }
        if (!UserEligibility.isUserPayerFlagEligible(adConfig.itPayerFlag)) {
            enable = false
            desc.append("payer_flag").append("@")
            value.append(AdmonMediation.instance.applicationData.payerStatus)
                .append("@")
        }
        // Equal sizes keep the cohort lookup in findCohortForceCloseTime aligned with its delay
        // list.
        if (adConfig.itCohortBucket.size != adConfig.itForceCloseTime.size) {
            enable = false
            desc.append("feature_runtime").append("@")
            value.append(adConfig.itCohortBucket.size.toString() + "_" + adConfig.itForceCloseTime.size)
                .append("@")
        }

        AdmonFeatureHealth.checkEligibility(
            "ForceClose", enable, desc.toString(),
            value.toString()
        )
        if (!enable) return

        itEligible = true
        Logger2.d(
            "Feature:", "ForceClose: interstitial: feature enabled"
        )
    }

    /**
     * Same checks and reporting as the interstitial path, using the rewarded video settings.
     */
    fun evaluateRvEligibility() {
        val desc = StringBuilder()
        val value = StringBuilder()
        var enable = true
        if (!adConfig.rvSwitch) {
            enable = false
            desc.append("ad_switch").append("@")
            value.append(adConfig.rvSwitch).append("@")
        }
        if (!UserEligibility.isUserPayerFlagEligible(adConfig.rvPayerFlag)) {
            enable = false
            desc.append("payer_flag").append("@")
            value.append(AdmonMediation.instance.applicationData.payerStatus)
                .append("@")
        }
        if (adConfig.rvCohortBucket.size != adConfig.rvForceCloseTime.size) {
            enable = false
            desc.append("feature_runtime").append("@")
            value.append(adConfig.rvCohortBucket.size.toString() + "_" + adConfig.rvForceCloseTime.size)
                .append("@")
        }

        AdmonFeatureHealth.checkEligibility(
            "ForceClose", enable, desc.toString(),
            value.toString()
        )
        if (!enable) return

        rvEligible = true
        Logger2.d(
            "Feature:", "ForceClose: video: feature enabled"
        )
    }
}
