/*
 * Parses a runtime string of the form "networks:flag", where networks are '|'-separated codes,
 * e.g. "al|im:1" gives eligibleNetworks [al, im] and latFlag 1.
 */
package feature.uid

import app.util2.Logger2

class UidRuntimeConfig() {

    var eligibleNetworks = emptyList<String>()
    var latFlag = 0
   
    override fun toString(): String {
        return "$eligibleNetworks:$latFlag";
    }

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "UIDIntegration: loadRuntime: runtimeData - $runtimeData");
        try {
            val vars = runtimeData.split(":");
            // Input without ':' returns false with fields untouched; a non-integer flag throws
            // after eligibleNetworks was already replaced and also returns false.
            if (vars.size < 2) return false;
            eligibleNetworks = vars[0].split("|");
            latFlag = vars[1].toInt()
            Logger2.d("Feature:", "UIDIntegration: Runtime: eligibleVariants $eligibleNetworks");
            Logger2.d("Feature:", "UIDIntegration: Runtime: latFlag $latFlag")
            return true;
        }catch (e:Exception){
            Logger2.e("Feature:", "UIDIntegration: Could not parse runtime of UIDIntegration", e)
            return false
        }
    }
}
