/*
 * Holds force-close settings for interstitials (it fields) and videos (rv fields), parsed from
 * colon-separated runtime strings. Each load method splits its string on ':' and numeric fields on
 * '_' into Int lists, then overwrites the fields in order and reports success as a Boolean.
 * toString joins both halves with "&&".
 */
package feature.forceclose

import app.util2.Logger2

class ForceCloseRuntime {

    // Interstitial Runtime
    var itSwitch = false

    var forceCloseRvInIt: Boolean = false

    var itForceCloseTime = listOf<Int>()
    var itEnabledNetworks = ""

    /**
     * Before any load, the default holds both 0 and 1.
     */
    var itPayerFlag: List<Int> = mutableListOf(0, 1)

    var itCohortBucket = listOf<Int>()

    // Video Runtime
    var rvSwitch = false

    var rvForceCloseTime = listOf<Int>()
    var rvEnabledNetworks = ""

    var rvPayerFlag: List<Int> = mutableListOf(0, 1)

    var rvCohortBucket = listOf<Int>()

    /**
     * Expects at least six ':' fields, and any after the sixth are ignored. For example,
     * "1:0_1:3_7:5_10:NetA:0" gives itSwitch true, payer [0, 1], cohort [3, 7], times [5, 10],
     * networks "neta" and forceCloseRvInIt false. A non-integer or empty number segment throws,
     * which returns false, but fields assigned before that point keep their new values.
     */
    fun loadItRuntime(runtimeData: String): Boolean {
        try {
            val dataArr = runtimeData.split(":")
            if (dataArr.size < 6) {
                return false
            }

            // Any value other than exactly "1", including "true", yields false.
            itSwitch = dataArr[0] == "1"
            itPayerFlag = dataArr[1].split("_").map { it.toInt() }
            itCohortBucket = dataArr[2].split("_").map { it.toInt() }
            itForceCloseTime = dataArr[3].split("_").map { it.toInt() }
            itEnabledNetworks = dataArr[4].lowercase()

            forceCloseRvInIt = dataArr[5] == "1"

            Logger2.d("Feature:", "ForceClose: interstitial: itSwitch: $itSwitch")
            Logger2.d("Feature:", "ForceClose: interstitial: itPayerFlag: $itPayerFlag")
            Logger2.d("Feature:", "ForceClose: interstitial: itCohortBucket: $itCohortBucket")
            Logger2.d("Feature:", "ForceClose: interstitial: itForceCloseTime: $itForceCloseTime")
            Logger2.d("Feature:", "ForceClose: interstitial: itEnabledNetworks: $itEnabledNetworks")
            Logger2.d("Feature:", "ForceClose: interstitial: forceCloseRvInIt: $forceCloseRvInIt")
        } catch (e: Exception) {
            Logger2.e("Feature:", "ForceClose: Could not parse IT runtime", e)
            return false
        }
        return true
    }

    /**
     * Uses the same layout as loadItRuntime without the sixth field, so only five fields are
     * required.
     */
    fun loadRvRuntime(runtimeData: String): Boolean {
        try {
            val dataArr = runtimeData.split(":")
            if (dataArr.size < 5) {
                return false
            }

            rvSwitch = dataArr[0] == "1"
            rvPayerFlag = dataArr[1].split("_").map { it.toInt() }
            rvCohortBucket = dataArr[2].split("_").map { it.toInt() }
            rvForceCloseTime = dataArr[3].split("_").map { it.toInt() }
            rvEnabledNetworks = dataArr[4].lowercase()

            Logger2.d("Feature:", "ForceClose: video: rvSwitch: $rvSwitch")
            Logger2.d("Feature:", "ForceClose: video: rvPayerFlag: $rvPayerFlag")
            Logger2.d("Feature:", "ForceClose: video: rvCohortBucket: $rvCohortBucket")
            Logger2.d("Feature:", "ForceClose: video: rvForceCloseTime: $rvForceCloseTime")
            Logger2.d("Feature:", "ForceClose: video: rvEnabledNetworks: $rvEnabledNetworks")
        } catch (e: Exception) {
            Logger2.e("Feature:", "ForceCloseAds: Could not parse RV runtime", e)
            return false
        }
        return true
    }

    /**
     * Lists print in Kotlin form such as [0, 1], so this output does not follow the '_' format the
     * load methods parse.
     */
    override fun toString(): String {
        return "$itSwitch:$itPayerFlag:$itCohortBucket:$itForceCloseTime:$itEnabledNetworks:" +
                "$forceCloseRvInIt&&$rvSwitch:$rvPayerFlag:$rvCohortBucket:$rvForceCloseTime:$rvEnabledNetworks"
    }

}
