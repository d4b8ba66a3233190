/*
 * Holds the audio mediation tuning values with built-in defaults and replaces them from a
 * colon-separated config string. loadRuntime parses all nine fields into locals before assigning
 * any, so a malformed string leaves every current value untouched and returns false. toString
 * renders the current values in the same field order for the health report.
 */
package drasano

import app.util2.Logger2

class DrasaNoRuntime {

    var retryOnLoadFailSwitch: Int = 0
    var mediationLogicSwitch: Int = 0

    // a list of 3 switch values
    // first value for Oblatec, second value for EvtaVio
    var sdkInitSwitch: List<Int> = listOf(1, 1, 1)

    // count for sound check limit
    var soundCheckLimit: Int = 10

    var impressionCountFromOblatec: Int = 20

    var oblatecCPMMultiplier: Double = 1.1

    var evtaVioRetrySwitch: Int = 1

    var minCPMEvtaVio: Double = 4.5

    // default destroy value if runtime not available
    var destroyCount: Int = 3

    /**
     * Expected layout is
     * switches:soundCheckLimit:impressionCountFromOblatec:oblatecCPMMultiplier:destroyCount:retryOnLoadFailSwitch:evtaVioRetrySwitch:minCPMEvtaVio:mediationLogicSwitch,
     * e.g. "1_0_1:10:20:1.1:3:0:1:4.5:0" gives sdkInitSwitch [1, 0, 1] and minCPMEvtaVio 4.5.
     * Fields past the ninth are ignored.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        return try {
            // split runtime
            val elements = runtimeData.split(":")

            // if elements mismatch, its an error
            if (elements.size < 9) { // check with number of elements
                // An empty string splits into one element, so it returns false here rather than
                // throwing.
                return false
            }

            // load runtime
            val newSdkInitSwitch = elements[0].split("_").map { it.toInt() }
            val newSoundCheckLimit = elements[1].toInt()
            val newImpressionCountFromOblatec = elements[2].toInt()
            val newOblatecCPMMultiplier = elements[3].toDouble()
            val newDestroyCount = elements[4].toInt()
            val newRetryOnLoadFailSwitch = elements[5].toInt()
            val newEvtaVioRetrySwitch = elements[6].toInt()
            val newMinCPMEvtaVio = elements[7].toDouble()
            val newMediationLogicSwitch = elements[8].toInt()

            // Assignment begins only after every field has parsed, keeping the object consistent
            // when parsing fails.
            sdkInitSwitch = newSdkInitSwitch
            soundCheckLimit = newSoundCheckLimit
            impressionCountFromOblatec = newImpressionCountFromOblatec
            oblatecCPMMultiplier = newOblatecCPMMultiplier
            destroyCount = newDestroyCount
            retryOnLoadFailSwitch = newRetryOnLoadFailSwitch
            evtaVioRetrySwitch = newEvtaVioRetrySwitch
            minCPMEvtaVio = newMinCPMEvtaVio
            mediationLogicSwitch = newMediationLogicSwitch

            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: sdkInitSwitch $sdkInitSwitch")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: soundCheckLimit $soundCheckLimit")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: impressionCountFromOblatec $impressionCountFromOblatec")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: oblatecCPMMultiplier $oblatecCPMMultiplier")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: destroyCount $destroyCount")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: retryOnLoadFailSwitch $retryOnLoadFailSwitch")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: evtaVioRetrySwitch $evtaVioRetrySwitch")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: minCPMEvtaVio $minCPMEvtaVio")
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: mediationLogicSwitch $mediationLogicSwitch")

            // return success result
            true
        } catch (e: Exception) {
            // return failed result
            Logger2.e("Audio:", "AudioMediatedLayer: Could not parse runtime of Audio Mediated Layer Runtime", e)
            false
        }
    }

    /**
     * Joins with colons like the input, but the switch list prints in bracketed form such as [1,
     * 0, 1], not the underscore form loadRuntime reads.
     */
    override fun toString(): String {
        return sdkInitSwitch.toString() +
                ":" +
                soundCheckLimit +
                ":" +
                impressionCountFromOblatec +
                ":" +
                oblatecCPMMultiplier +
                ":" +
                destroyCount +
                ":" +
                retryOnLoadFailSwitch +
                ":" +
                evtaVioRetrySwitch +
                ":" +
                minCPMEvtaVio +
                ":" +
                mediationLogicSwitch
    }
}
