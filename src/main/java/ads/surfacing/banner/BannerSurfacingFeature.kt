/*
 * Decides whether banner surfacing is enabled and adds its config to session JSON. initialize
 * reads a runtime string and an experiment variant, parses the string into config, and only then
 * enables the feature. Once enabled, getSessionData adds an "asb" object holding "bsp". Otherwise
 * it returns the input unchanged.
 */
package ads.surfacing.banner

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import util.Logger2

internal class BannerSurfacingFeature : RuntimeLoader {

    private val config = BannerRuntimeConfig()
    /**
     * Set only by updateEligibility, so it stays false whenever loadRuntime fails.
     */
    private var enabled: Boolean = false

    fun getSessionData(data: JsonObject): JsonObject {
        if (!isFeatureEnabled) {
            return data
        }

        try {
            val bannerInfo =
                buildJsonObject { put("bsp", JsonPrimitive(config.bannerStartPuzzle)) }

            // Copies into a new mutable map so the input is not modified, and replaces any
            // existing "asb" entry.
            return data.toMutableMap().run {
                put("asb", bannerInfo)
                return JsonObject(this)
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "WelriLia: Banner: error in sending session data", e)
            return data
        }
    }

    override fun initialize() {
        Logger2.d("Feature:", "WelriLia: Banner: initialize")

        // updateEligibility must run only after a successful load.
        if (!loadRuntime()) {
            return
        }

        updateEligibility()
    }

    val isFeatureEnabled: Boolean
        get() = enabled


    override fun loadRuntime(): Boolean {
        val bannerSurfacingRuntime =
            AdmonMediation.getInstance().admonConfig.getRuntime("banner_surfacing_var1")

        if (!AdmonAdUtils.isValidString(bannerSurfacingRuntime)) {
            return false
        }

        val abKey = "admon_banner_surfacing"
        val bannerExpVar = AdmonMediation.getInstance().admonConfig.getExperimentVariant(abKey)

        // Variant 0 disables the feature even when the runtime string is valid.
        if (bannerExpVar == 0) {
            return false
        }

        // For example, runtime "5" sets bannerStartPuzzle to 5 and reports "5" to the health
        // check.
        val configLoaded = config.loadRuntime(bannerSurfacingRuntime)
        AdmonFeatureHealth.checkRuntime(
            "WelriLia_BN", configLoaded, bannerSurfacingRuntime, config.toString()
        )
        return configLoaded
    }

    override fun updateEligibility() {
        Logger2.d("Feature:", "WelriLia: Banner: updateEligibility")
        // Eligibility is always reported as true here, with no further conditions checked.
        AdmonFeatureHealth.checkEligibility(
            "WelriLia_BN", true, "", ""
        )
        this.enabled = true
        Logger2.d("Feature:", "WelriLia: Banner: feature enabled")
    }

}
