/*
 * Picks the interstitial surfacing settings for the mediation experiment variant and, once they
 * load, marks the feature enabled and adds those settings to session data. initialize sets the
 * order: loadRuntime fills runtimeConfig and reports the outcome to feature health, and
 * updateEligibility sets isFeatureEnabled only after a successful load. getSessionData reads that
 * flag and the shared runtimeConfig, so it returns the data unchanged until initialization has
 * succeeded.
 */
package app.welrilia

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class InterstitialWelriLia : RuntimeLoader {

    var isFeatureEnabled = false

    val runtimeConfig = InterstitialRuntimeConfig()

    override fun initialize() {
        Logger.d(TAG_LOG, "WelriLia: Interstitial: initialize")

        val loadStatus = loadRuntime()
        if (!loadStatus) {
            return
        }

        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val interstitialRuntimeVariant1 =
            AdmonMediation.instance.admonConfig.getRuntime(RUNTIME_VARIANT_1)
        val interstitialRuntimeVariant2 =
            AdmonMediation.instance.admonConfig.getRuntime(RUNTIME_VARIANT_2)

        // Both variant strings must be valid even though only one is used, so a missing second
        // variant stops loading even for variant 1.
        if (!AdmonAdUtils.isValidString(interstitialRuntimeVariant1) ||
            !AdmonAdUtils.isValidString(interstitialRuntimeVariant2)
        ) {
            return false
        }

        val variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_inter_surfacing")
        // Any variant other than 1 or 2 selects an empty string, which splits into a single part
        // and so fails the parse in runtimeConfig.
        val interstitialRuntime = when (variant) {
            1 -> {
                interstitialRuntimeVariant1
            }
            2 -> {
                interstitialRuntimeVariant2
            }
            else -> {
                ""
            }
        }

        val result = runtimeConfig.loadRuntime(interstitialRuntime)

        // Health receives both the raw string and the parsed form from toString, whether or not
        // the parse succeeded.
        AdmonFeatureHealth.checkRuntime(
            "WelriLia_IT",
            result,
            interstitialRuntime,
            runtimeConfig.toString()
        )
        return result
    }

    override fun updateEligibility() {
        Logger.d(TAG_LOG, "WelriLia: Interstitial: updateEligibility")

        // Eligibility is always reported as met, with no condition here beyond the earlier
        // successful load in initialize.
        AdmonFeatureHealth.checkEligibility(
            "WelriLia_IT",
            true,
            "",
            ""
        )

        this.isFeatureEnabled = true
        Logger.d(TAG_LOG, "WelriLia: Interstitial: feature enabled")
    }

    fun getSessionData(data: JsonObject): JsonObject {
        if (!this.isFeatureEnabled) {
            return data
        }

        try {
            // Short keys map to start puzzle, puzzle bucket, frequency and cooldown; the start
            // puzzle stays numeric while the other three are sent as strings.
            val itSessionData = buildJsonObject {
                put(
                    "itsp",
                    JsonPrimitive(runtimeConfig.interstitialStartPuzzle)
                )
                put(
                    "itpb",
                    JsonPrimitive(runtimeConfig.interstitialPuzzleBucket)
                )
                put(
                    "itf",
                    JsonPrimitive(runtimeConfig.interstitialFrequency)
                )
                put(
                    "itcd",
                    JsonPrimitive(runtimeConfig.interstitialCooldown)
                )
            }
            // Copies the incoming map, so the caller's object is not modified, and stores the
            // settings under "asi", replacing any existing entry with that key.
            return data.toMutableMap()
                .also { it["asi"] = itSessionData }
                .let { JsonObject(it) }
        } catch (e: Exception) {
            Logger.e(TAG_LOG, "WelriLia: Interstitial: error in sending session data", e)
            return data
        }
    }

    companion object {
        const val RUNTIME_VARIANT_1 = "interstitial_surfacing_var1"
        const val RUNTIME_VARIANT_2 = "interstitial_surfacing_var2"
        const val TAG_LOG = "Feature:"
    }
}
