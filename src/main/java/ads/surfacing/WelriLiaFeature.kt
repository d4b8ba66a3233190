/*
 * Reads two runtime variants, picks one by experiment variant and hands it to RuntimeParser. If
 * that succeeds, it turns the feature on so getSessionData adds the parsed settings. initialize
 * must run first, and until it succeeds getSessionData returns its input unchanged. Each load is
 * reported to AdmonFeatureHealth with the parser's result and contents.
 */
package ads.surfacing

import ads.RuntimeLoader

import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation

import app.util2.AdmonAdUtils
import app.util2.Logger

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal class WelriLiaFeature : RuntimeLoader {
    private var featureEnabled = false
    private val runtimeParser = RuntimeParser()

    override fun initialize() {
        Logger.d("Feature:", "WelriLia: Video: initialize")

        if (!loadRuntime()) {
            return
        }

        updateEligibility()
    }

    fun isFeatureEnabled(): Boolean {
        return featureEnabled
    }

    override fun loadRuntime(): Boolean {
        var runtimeData = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var1")
        val runtime2 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var2")
        // Both variants must be valid even though only one is used.
        if (!AdmonAdUtils.isValidString(runtimeData) || !AdmonAdUtils.isValidString(runtime2)) {
            return false
        }

        // Any variant other than 1 or 2 passes an empty string to the parser.
        when (AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_w2e_surfacing")) {
            1 -> runtimeData = runtimeData
            2 -> runtimeData = runtime2
            else -> runtimeData = ""
        }

        val result = runtimeParser.loadRuntime(runtimeData)
        AdmonFeatureHealth.checkRuntime(
            "WelriLia_RV",
            result,
            runtimeData,
            runtimeParser.toString(),
        )

        return result
    }

    override fun updateEligibility() {
        Logger.d("Feature:", "WelriLia: Video: updateEligibility")
        AdmonFeatureHealth.checkEligibility("WelriLia_RV", true, "", "")
        // Enables unconditionally, because the real gate is the loadRuntime result checked in
        // initialize.
        featureEnabled = true
        Logger.d("Feature:", "WelriLia: Video: feature enabled")
    }

    fun getSessionData(sessionData: JsonObject): JsonObject {
        if (!featureEnabled) {
            return sessionData
        }
        return try {
            // result
            val arSessionData = buildJsonObject {
                for ((key, value) in runtimeParser.runtimeMap) {
                    put(key, JsonPrimitive(value))
                }
            }
            val newSessionData: MutableMap<String, JsonElement> = sessionData.toMutableMap()
            // Puts the runtime settings under "asv" in a copy of the session data, replacing any
            // existing "asv" entry and leaving the input object unchanged.
            newSessionData.put("asv", arSessionData)
            JsonObject(newSessionData)
        } catch (e: Exception) {
            Logger.e("Feature:", "WelriLia: Interstitial: error in sending session data", e)
            sessionData
        }
    }
}
