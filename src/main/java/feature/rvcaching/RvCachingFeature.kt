/*
 * Enables the RVCaching feature when its runtime config parses and the user passes a calendar-day
 * check. initialize loads a runtime string into RvRuntimeConfig, picked by platform and experiment
 * variant. Only if that load succeeds does it run the eligibility check that sets featureEnabled.
 * Both outcomes are reported to AdmonFeatureHealth.
 */
package feature.rvcaching

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.UserEligibility

internal class RvCachingFeature : RuntimeLoader {
    private val runtimeConfig = RvRuntimeConfig()
    /**
     * Only ever set to true here, so it stays false when loading or eligibility fails.
     */
    private var featureEnabled: Boolean = false

    override fun initialize() {
        Logger2.d("Feature:", "RVCaching: initialize")
        // Eligibility reads eligibleDiff from the parsed config, so it is skipped when parsing
        // fails.
        if (!loadRuntime()) return
        updateEligibility()
    }

    fun isFeatureEnabled(): Boolean {
        return featureEnabled
    }

    override fun loadRuntime(): Boolean {

        val configKey = if (AdmonAdUtils.isAndroid()) "arvc_var1" else "arvc_var1_ios"
        val configKeyVariant2 = if (AdmonAdUtils.isAndroid()) "arvc_var2" else "arvc_var2_ios"

        val baseValue = AdmonMediation.getInstance().admonConfig.getRuntime(configKey)
        val valueVariant2 = AdmonMediation.getInstance().admonConfig.getRuntime(configKeyVariant2)

        // Both keys must hold valid strings even though only one is used.
        if (!AdmonAdUtils.isValidString(baseValue) || !AdmonAdUtils.isValidString(valueVariant2))
            return false

        // get Experiment Variant
        val experimentVariant =
            AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_w2e_caching")

        // Any variant other than 1 or 2 yields an empty string, which splits into one part, fails
        // the three-part check and returns false.
        val runtimeData = when (experimentVariant) {
            1 -> baseValue
            2 -> valueVariant2
            else -> ""
        }

        val isLoaded = runtimeConfig.loadRuntime(runtimeData)
        AdmonFeatureHealth.checkRuntime(
            featureName = "RVCaching",
            runtimeStatus = isLoaded,
            runtimeReceived = runtimeData,
            runtimeUsed = runtimeConfig.toString()
        )
        return isLoaded

    }

    override fun updateEligibility() {
        Logger2.d("Feature:", "RVCaching: updateEligibility")
        var condition = true
        val ineligibleConditions = StringBuilder()
        val debugInfo = StringBuilder()

        // ineligibleConditions and debugInfo collect @-terminated entries for the health report.
        if (!UserEligibility.isUserCalendarDayEligible(runtimeConfig.getEligibleDiff())) {
            condition = false
            ineligibleConditions.append("calendar_day@")
            debugInfo.append(
                AdmonMediation.getInstance().applicationData.calendarDay
            ).append("@")

        }

        AdmonFeatureHealth.checkEligibility(
            featureName = "RVCaching",
            eligibilityStatus = condition,
            eligibilityReason = ineligibleConditions.toString(),
            eligibilityReasonValue = debugInfo.toString()
        )

        if (!condition)
            return

        featureEnabled = true
        Logger2.d("Feature:", "RVCaching: feature enabled")

    }

    fun getRvReloadSwitch(): Boolean {
        // True only when the first runtime field is exactly 1.
        return runtimeConfig.getRvReload() == 1
    }

    fun getItInclusionSwitch(): List<Int> {
        return runtimeConfig.getItInclusionSwitch()
    }
}
