/*
 * Turns on audio ad surfacing when a runtime string loads and the user passes every eligibility
 * check. loadRuntime picks a platform-specific runtime key by experiment variant and parses it
 * into the shared AudioSurfacingConfig. It reports the outcome to feature health. initialize calls
 * updateEligibility only after a successful load. updateEligibility sets enabled, which gates
 * getSessionData, while the read-only properties expose config values to callers.
 */
package app.audio2

import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.GameSpecificConfig
import app.util2.Logger2
import app.util2.UserEligibility
import ads.RuntimeLoader
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AudioSurfacingFeature: RuntimeLoader {
    val runtime: AudioSurfacingConfig = AudioSurfacingConfig()
    /**
     * Only updateEligibility sets this to true within this class; nothing shown here resets it to
     * false.
     */
    var enabled = false
    private fun isEnabled(): Boolean {
        return enabled
    }



    override fun initialize() {
        Logger2.d("Audio: Feature:", "AudioSurfacing: initialize")
        val load = loadRuntime()
        if (!load) return
        updateEligibility()
    }

    /**
     * Only the exact value 1 counts as enabled, so 2 or any other number reads as off.
     */
    fun isSoundSwitchEnabled(): Boolean {
        return runtime.soundSwitch == 1
    }
    val selroRelUIVariant: Int
        get() = runtime.uiSwitch
    val audioCountdownTime: Int
        get() = runtime.optOutCoolDown
    val maxSelroRelLimit: Int
        get() = runtime.maxSelroRel
    val timeLastAds: List<Int>
        get() = runtime.timeLastAds
    val lastAdsSwitch: List<Int>
        get() = runtime.lastAdsSwitch
    val payerFlag: List<Int>
        get() = runtime.payerFlag
    val timeFromPuzzleStart: Int
        get() = runtime.timeFromPuzzleStart
    val audioPuzzleGap: Int
        get() = runtime.puzzleGap
    val screenSwitch: List<Int>
        get() = runtime.screenSwitch
    val fallbackSwitch: Int
        get() = runtime.fallbackSwitch
    val detailedTrackingSwitch: Int
        get() = runtime.detailedTrackingSwitch
    val gridCellOverlapSwitch: Int
        get() = runtime.gridCellOverlapCheck

    /**
     * Both variant runtimes are fetched, but only the one matching the experiment variant is
     * parsed.
     */
    override fun loadRuntime(): Boolean {
        Logger2.d("Audio: Feature:", "AudioSurfacing: loadRuntime")
        try {
            val admonConfig = AdmonMediation.instance.admonConfig
            var loaded = false
            // This local shadows the runtime property, which is why the config is reached through
            // this.runtime below.
            var runtime = ""
            val variant1 = if (AdmonAdUtils.isAndroid()) "admon_audio_var1" else "admon_audio_var1_ios"
            val variant2 = if (AdmonAdUtils.isAndroid()) "admon_audio_var2" else "admon_audio_var2_ios"

            val runtime1 = admonConfig.getRuntime(variant1)
            val runtime2 = admonConfig.getRuntime(variant2)

            // Fetch experiment variant
            val experimentVariant = admonConfig.getExperimentVariant("admon_selrorel")
            // A variant other than 1 or 2, or an invalid string for the chosen variant, leaves
            // loaded false and reports an empty runtime to health.
            if (experimentVariant == 1 && AdmonAdUtils.isValidString(runtime1)) {
                loaded = this.runtime.loadRuntime(runtime1)
                runtime = runtime1
            } else if (experimentVariant == 2 && AdmonAdUtils.isValidString(runtime2)) {
                loaded = this.runtime.loadRuntime(runtime2)
                runtime = runtime2
            }

            AdmonFeatureHealth.checkRuntime("AudioAd", loaded, runtime, this.runtime.toString())
            return loaded

        } catch (e: Exception) {
            Logger2.e("Audio: Feature:", "AudioSurfacing: Could not get runtime or experiment for Audio Ads Surfacing", e)
        }

        return false
    }

    /**
     * Every check runs even after one fails, so all failing reasons are collected in order.
     * Example: adSwitch 0 plus a failing payer check gives "ad_switch@payer_flag@" and "0@"
     * followed by the payer status and "@".
     */
    override fun updateEligibility() {
        Logger2.d("Audio: Feature:", "AudioSurfacing: updateEligibility")
        var eligible = true
        val stringBuilder = StringBuilder()
        // Holds the offending value for each failed check, in the same order as the reason names.
        val ineligibleReason = StringBuilder()
        if (runtime.adSwitch != 1) {
            eligible = false
            stringBuilder.append("ad_switch@")
            ineligibleReason.append(runtime.adSwitch).append("@")
        }
        if (!UserEligibility.isUserPayerFlagEligible(runtime.payerFlag)) {
            eligible = false
            stringBuilder.append("payer_flag@")
            ineligibleReason.append(AdmonMediation.instance.applicationData.payerStatus).append("@")
        }
        if (!UserEligibility.isUserPuzzleNumEligible(runtime.minPuzzle)) {
            eligible = false
            stringBuilder.append("puzzle_num@")
            ineligibleReason.append(AdmonMediation.instance.applicationData.puzzle).append("@")
        }
        if (!UserEligibility.isUserCalendarDayEligible(runtime.minCohort)) {
            eligible = false
            stringBuilder.append("calendar_day@")
            ineligibleReason.append(AdmonMediation.instance.applicationData.calendarDay)
                .append("@")
        }
        val ineligible = stringBuilder.toString()
        val s = ineligibleReason.toString()
        AdmonFeatureHealth.checkEligibility("AudioAd", eligible, ineligible, s)
        // An ineligible result returns without touching enabled, so a previous true stays.
        if (!eligible) return
        enabled = true
        Logger2.d("Audio: Feature:", "AudioSurfacing: feature enabled")
    }

    val featureEnabled: Boolean
        get() = enabled

    /**
     * Returns the input unchanged when the feature is off or building fails. Otherwise it returns
     * a copy with an "audioSurfacing" entry holding the UI value and puzzleCompletionThreshold.
     */
    fun getSessionData(data: JsonObject): JsonObject {
        if (!isEnabled()) return data
        try {
            val build = buildJsonObject {
                put("asui", JsonPrimitive(GameSpecificConfig.audioAdUi()))
                put("apct", JsonPrimitive(runtime.puzzleCompletionThreshold))
            }
            val map: MutableMap<String, JsonElement> = data.toMutableMap()
            // Any existing "audioSurfacing" key in the input is replaced.
            map.put("audioSurfacing", build)
            return JsonObject(map)
        } catch (e: java.lang.Exception) {
            Logger2.e("Audio: Feature:", "AudioSurfacing: error in sending session data", e)
        }
        return data
    }

}
