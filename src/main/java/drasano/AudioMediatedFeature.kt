/*
 * Picks an audio-mediation config string by experiment variant, has a DrasaNoRuntime parse it, and
 * exposes the parsed values through getters. initialize drives the order: it calls loadRuntime and
 * only when that returns true goes on to updateEligibility, which may set featureEnabled. Both
 * steps report their outcome to AdmonFeatureHealth. Until a config string parses fully, every
 * getter returns the runtime's built-in defaults.
 */
package drasano

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger2

class AudioMediatedFeature : RuntimeLoader {

    /**
     * Owns every tunable value; its fields change only when a whole config string parses, so the
     * getters never see a half-applied config.
     */
    private val runtime = DrasaNoRuntime()

    /**
     * Set to true only by updateEligibility; nothing here sets it back to false, so a later failed
     * check leaves an earlier true in place.
     */
    var featureEnabled = false
        private set

    fun getEvtaVioRetrySwitch(): Int {
        return runtime.evtaVioRetrySwitch
    }

    fun getMinCpmEvtaVio(): Double {
        return runtime.minCPMEvtaVio
    }

    /**
     * Needs exactly three switch entries: a config such as "1_0" gives [1, 0], and then this and
     * the EvtaVio getter both return false whatever the entries hold.
     */
    fun getDrasaNoOblatecSDKInitSwitch(): Boolean {
        // first switch value is for Oblatec
        if(runtime.sdkInitSwitch.size == 3 && runtime.sdkInitSwitch[0] == 1){
            return true
        }
        return false
    }

    /**
     * With the default list [1, 1, 1] this returns true before any config has loaded.
     */
    fun getDrasaNoEvtaVioSDKInitSwitch(): Boolean {
        // second switch value is for EvtaVio
        if(runtime.sdkInitSwitch.size == 3 && runtime.sdkInitSwitch[1] == 1){
            return true
        }
        return false
    }

    fun getDrasaNoSoundCheckLimit(): Int {
        return runtime.soundCheckLimit
    }

    fun getImpsCountForOblatec(): Int {
        return runtime.impressionCountFromOblatec
    }

    fun getOblatecCPMMultiplier(): Double {
        return runtime.oblatecCPMMultiplier
    }

    fun getDrasaNoDestroyCount(): Int {
        return runtime.destroyCount
    }

    fun getRetryOnLoadFailSwitch(): Int {
        return runtime.retryOnLoadFailSwitch
    }

    fun getMediationLogicSwitch(): Int {
        return runtime.mediationLogicSwitch
    }

    override fun initialize() {
        Logger2.d("Audio: Feature:", "AudioMediatedLayer: initialize")

        // attempt to load runtime
        val isRuntimeLoaded = loadRuntime()
        if (!isRuntimeLoaded) return

        // if runtime is loaded, check eligibility now
        updateEligibility()
    }

    /**
     * Variant 1 uses var1 and variant 2 uses var2; any other variant, or a string AdmonAdUtils
     * rejects, gives an empty string and false without parsing. The health report is sent on every
     * path except a thrown exception, which is logged and returns false.
     */
    override fun loadRuntime(): Boolean {
        Logger2.d("Audio: Feature:", "AudioMediatedLayer: loadRuntime")

        try {
            // runtime, experiment
            val runtimeValue1 = AdmonMediation.instance.admonConfig.getRuntime("admon_audio_mediation_var1")
            val runtimeValue2 = AdmonMediation.instance.admonConfig.getRuntime("admon_audio_mediation_var2")
            val experiment = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_audio_mediation")

            // determine runtime
            val runtime: String
            val result: Boolean
            if (experiment == 1 && AdmonAdUtils.isValidString(runtimeValue1)) {
                runtime = runtimeValue1
                result = this.runtime.loadRuntime(runtime)
            } else if (experiment == 2 && AdmonAdUtils.isValidString(runtimeValue2)) {
                runtime = runtimeValue2
                result = this.runtime.loadRuntime(runtime)
            } else {
                runtime = ""
                result = false
            }

            // check health
            AdmonFeatureHealth.checkRuntime("AudioMediatedLayer", result, runtime, this.runtime.toString())

            // return success result after runtime load
            return result
        } catch (e: Exception) {
            Logger2.e("Audio: Feature:", "AudioMediatedLayer: Could not get runtime or experiment for selroRel mediated layer", e)
            return false
        }
    }

    /**
     * Eligible when the ad-type 6 record count is at least 4 or mediationLogicSwitch is 1; for
     * example 3 records with switch 0 fails, and "imps_eligibility@" plus the count and "@" go
     * into the health report. limitReached itself is passed as the eligibility result.
     */
    override fun updateEligibility() {
        Logger2.d("Audio: Feature:", "AudioMediatedLayer: updateEligibility")

        // check eligibility
        // strings
        val reason = java.lang.StringBuilder()
        val info = java.lang.StringBuilder()

        // conditions
        var limitReached = false

        val impressionCount = AdmonMediation.instance.featureController.historicalClient.getRecordCountForAdType(6)
        // Switch value 1 enables the feature regardless of the record count.
        if(impressionCount >= 4 || runtime.mediationLogicSwitch== 1) {
            limitReached = true
        } else {
            reason.append("imps_eligibility").append("@")
            info.append(AdmonMediation.instance.featureController.historicalClient.getRecordCountForAdType(6)).append("@")
        }

        // check health
        AdmonFeatureHealth.checkEligibility("AudioMediatedLayer", limitReached, reason.toString(), info.toString())

        // if not eligible, exit
        if (!limitReached) return

        // enable feature if all checks pass
        this.featureEnabled = true
        Logger2.d("Audio: Feature:", "AudioMediatedLayer: feature enabled")
    }
}
