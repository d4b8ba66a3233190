/*
 * Holds the RVCaching settings parsed from a colon-separated runtime string: a reload flag, an
 * eligible day difference and an underscore-separated integer list. toString writes them back in
 * the same field order for the health report.
 */
package feature.rvcaching

import app.util2.Logger2

internal class RvRuntimeConfig{
    private var rvReload = 0
    private var eligibleDiff = 0
    private var itInclusionSwitch: List<Int> = emptyList()

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "RVCaching: loadRuntime: runtimeData - $runtimeData")
        try {
            // Example: "1:3:0_2" gives rvReload 1, eligibleDiff 3 and itInclusionSwitch [0, 2].
            // Parts after the third are ignored.
            val splitter = runtimeData.split(":")
            if (splitter.size < 3) {
                return false
            }

            // Fields are assigned in order, so a parse error in a later part leaves earlier fields
            // updated when false is returned.
            this.rvReload = splitter[0].toInt()
            this.eligibleDiff = splitter[1].toInt()
            this.itInclusionSwitch = splitter[2].split(
                "_"
            ).map { it.toInt() }

            Logger2.d("Feature:", "RVCaching: Runtime: rvReload ${this.rvReload}")
            Logger2.d("Feature:", "RVCaching: Runtime: eligibleDiff ${this.eligibleDiff}")
            Logger2.d("Feature:", "RVCaching: Runtime: itInclusionSwitch ${this.itInclusionSwitch}")
            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "RVCaching: Could not parse runtime of RVCaching", e)
            return false
        }
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append(rvReload)
            append(":")
            append(eligibleDiff)
            append(":")
            // The list prints in bracket form such as [0, 2], unlike the underscore input format.
            append(itInclusionSwitch)
        }.toString()
    }
    fun getRvReload(): Int = rvReload
    fun getEligibleDiff(): Int = eligibleDiff
    fun getItInclusionSwitch(): List<Int> = itInclusionSwitch
    fun setRvReload(rvReload: Int) {
        this.rvReload = rvReload
    }
    fun setEligibleDiff(eligibleDiff: Int) {
        this.eligibleDiff = eligibleDiff
    }
    fun setItInclusionSwitch(itInclusionSwitch: List<Int>) {
        this.itInclusionSwitch = itInclusionSwitch
    }
}
