/*
 * Enables the multiple-banner mediation feature from remote runtime config and exposes its parsed
 * limits to callers. initialize runs three steps in order. It loads and parses the combined
 * runtime string, checks variant, calendar-day and payer eligibility, and only if enabled decides
 * the tracking sample. The tracking flag and fraction live in the shared mediation data, not in
 * this object, so the outcome persists across instances. Health reporting records both the parse
 * result and each eligibility outcome.
 */
package mediation.multibanner

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.UserEligibility

internal class MultipleBannerFeature : RuntimeLoader {

    private val config: MultipleBannerConfig = MultipleBannerConfig()

    val bannerThreshold: Int
        get() = config.bannerThreshold

    val maxBannerAdUnits: Int
        get() = config.maxBannerAdUnits

    val minMemoryAvailable: Int
        get() = config.minMemoryAvailable

    val refreshInterval: Int
        get() = config.refreshInterval

    val reloadInterval: Int
        get() = config.reloadInterval

    private var featureEnabled = false

    val isFeatureEnabled: Boolean
        get() = featureEnabled

    private fun updateEligibilityForTracking() {
        val samplingFraction: Double = config.trackingFraction
        Logger2.d("Mediation: Max: Feature:", "MultipleBanner: updateEligibilityForTracking: flag - " + AdmonMediation.getInstance().mediation.mediationData.multipleBannerTrackingFlag)

        // The existing flag is kept unless it is still unset (-1) or the configured fraction has
        // changed, so a user is not re-sampled each time.
        if (AdmonMediation.getInstance().mediation.mediationData.multipleBannerTrackingFlag != -1 && samplingFraction == AdmonMediation.getInstance().mediation.mediationData.multipleBannerTrackingFraction) return

        AdmonMediation.getInstance().mediation.mediationData.multipleBannerTrackingFraction = samplingFraction

        // randomValue takes one of 101 steps from 0.00 to 1.00. With fraction 0.25, the 26 values
        // up to 0.25 give flag 1, and a fraction of 0 always gives 0.
        val randomValue: Double = (0..100).random() / 100.0
        val flag = if (samplingFraction > 0 && randomValue <= samplingFraction) 1 else 0

        Logger2.d("Mediation: Max: Feature:", "MultipleBanner: updateEligibilityForTracking: updated flag - ${flag == 1}")

        AdmonMediation.getInstance().mediation.mediationData.multipleBannerTrackingFlag = flag
    }

    /**
     * A failed runtime load leaves the feature disabled and skips eligibility and tracking
     * entirely.
     */
    override fun initialize() {
        Logger2.d("Mediation: Max: Feature:", "MultipleBanner: initialize")
        if (loadRuntime().not()) return
        updateEligibility()

        if (isFeatureEnabled) {
            updateEligibilityForTracking()
        }
    }

    override fun loadRuntime(): Boolean {
        val contRuntime = AdmonMediation.getInstance().admonConfig.getRuntime("admon_multiple_banner_cont")
        val varRuntime = AdmonMediation.getInstance().admonConfig.getRuntime("admon_multiple_banner_var")
        // Both the control and the variant runtime must be valid strings; they are joined with
        // "##" so the config sees two segments.
        val runtime = if (AdmonAdUtils.isValidString(contRuntime) && AdmonAdUtils.isValidString(varRuntime)) {
            "$contRuntime##$varRuntime"
        } else return false

        val status = config.loadRuntime(runtime)
        // The parse status and the resulting field values are reported whether parsing succeeded
        // or not.
        AdmonFeatureHealth.checkRuntime("MultipleBanner", status, runtime, config.toString())
        return status
    }

    /**
     * True only after updateEligibilityForTracking has set the shared flag to 1.
     */
    fun shouldFireTrackingForFeature(): Boolean = AdmonMediation.getInstance().mediation.mediationData.multipleBannerTrackingFlag == 1

    override fun updateEligibility() {
        Logger2.d("Mediation: Max: Feature:", "MultipleBanner: updateEligibility")
        val dead = StringBuilder()
        val reason = StringBuilder()

        // Each failed check appends a tag to dead and the observed value to reason, each ending in
        // "@". For example, failing calendar day and payer flag gives "calendar_day@payer_flag@".
        val variantEligibility = if (config.runtimeId >= 0) {
            true
        } else {
            dead.append("runtime_variant@")
            reason.append(config.runtimeId).append("@")
            false
        }

        // All three checks run even after one fails, so every failing reason is collected.
        val userEligibility = UserEligibility.isUserCalendarDayEligible(config.eligibleDiff).let {
            if (it) it else {
                dead.append("calendar_day@")
                reason.append(AdmonMediation.getInstance().applicationData.calendarDay).append("@")
                false
            }
        }

        val payerFlagEligibility = UserEligibility.isUserPayerFlagEligible(config.payerFlag).let {
            if (it) it else {
                dead.append("payer_flag@")
                reason.append(AdmonMediation.getInstance().applicationData.payerStatus).append("@")
                false
            }
        }

        //On failure
        if (variantEligibility.and(userEligibility).and(payerFlagEligibility).not()) {
            // Only the failure is reported; featureEnabled keeps whatever value it already had.
            AdmonFeatureHealth.checkEligibility("MultipleBanner", false, dead.toString(), reason.toString())
            return
        } else {
            AdmonFeatureHealth.checkEligibility("MultipleBanner", true, "", "")
            // Nothing here ever sets featureEnabled back to false.
            featureEnabled = true
            Logger2.d("Mediation: Max: Feature:", "MultipleBanner: feature enabled")
        }
    }
}
