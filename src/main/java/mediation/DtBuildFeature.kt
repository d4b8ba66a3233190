/*
 * Gates a build-number override per ad unit. initialize first parses runtime data from the
 * "adm_seg_dt" config entry into DtBuildRuntime, and only on success runs the config flag check.
 * Passing that check sets the configured build number and marks the feature enabled. The
 * eligibility getters then answer only for ad units listed in the matching parsed variant.
 */
package mediation

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger2

internal class DtBuildFeature : RuntimeLoader {
    /**
     * This stays false until updateEligibility passes its flag check, so every getter returns
     * false before then.
     */
    private var enabled: Boolean = false
    private val runtime: DtBuildRuntime

    constructor() {
        runtime = DtBuildRuntime()
    }

    fun getBannerEligibility(adUnit: Int): Boolean {
        // For example, runtime data "1_2:3:4" makes only units 1 and 2 banner-eligible once the
        // feature is enabled.
        return enabled && runtime.bannerVariant.contains(adUnit)
    }

    fun getInterstitialEligibility(adUnit: Int): Boolean {
        return enabled && runtime.interstitialVariant.contains(adUnit)
    }

    fun getVideoEligibility(adUnit: Int): Boolean {
        return enabled && runtime.videoVariant.contains(adUnit)
    }

    override fun initialize() {
        Logger2.d(TAG, "DTBuild: initialize")
        var canProceed = true

        // A missing or unparseable runtime skips the eligibility check, leaving the feature
        // disabled.
        if (!loadRuntime()) canProceed = false

        if (canProceed) {
            updateEligibility()
        }
    }

    override fun loadRuntime(): Boolean {
        val config = AdmonMediation.instance.admonConfig
        val runtimeData = config.getRuntime("adm_seg_dt")
        // An invalid string returns before the health check, so only parse attempts are reported.
        if (!AdmonAdUtils.isValidString(runtimeData)) return false
        val loaded = runtime.loadRuntime(runtimeData)
        AdmonFeatureHealth.checkRuntime("DTBuild", loaded, runtimeData, runtime.toString())
        return loaded
    }

    override fun updateEligibility() {
        Logger2.d(TAG, "DTBuild: updateEligibility")
        var dtEnabled = true
        val dtElDeps = StringBuilder()
        val dtElVals = StringBuilder()

        // The dtBuild flag must be set in the config
        if (!AdmonMediation.instance.admonConfig.dtBuild()) {
            dtElDeps.append("dt_flag@")
            // The failing dependency name and its value are appended with '@' separators for the
            // health report.
            dtElVals.append(AdmonMediation.instance.admonConfig.dtBuild()).append("@")
            dtEnabled = false
        }

        AdmonFeatureHealth.checkEligibility("DTBuild", dtEnabled, dtElDeps.toString(), dtElVals.toString())

        if (!dtEnabled) return

        val dtBuildNumber = AdmonMediation.instance.admonConfig.dtBuildNumber()
        // This is reached only with the flag set, and the build number is applied before enabled
        // flips to true.
        AdmonMediation.instance.applicationData.setBuildNumber(dtBuildNumber)
        enabled = true
        Logger2.d(TAG, "DTBuild: feature enabled")
    }

    private companion object {
        const val TAG = "Mediation: Max: Feature:"
    }
}
