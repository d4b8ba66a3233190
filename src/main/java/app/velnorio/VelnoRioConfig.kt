/*
 * Reads the runtime string into the crash-bounce phase fields, but only when the device's country
 * is listed or "all" is. Any malformed input is logged and rejected with false.
 */
package app.velnorio

import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.Logger2

/**
 * The crash-bounce phases' settings, from the runtime "countries##values": countries is a "_"
 * list of country codes ("all" for every country); values is
 * dauDayWindow:crashDayDiff:phaseMemoryWindow:revertWindow:runPhaseMemoryWindowLogic:phase1Strength:bannerRefreshRate,
 * the three windows "_" lists indexed by phase.
 */
class VelnoRioConfig {
    var dauDayWindow = 0
    var crashDayDiff: List<Int> = listOf()
    var phaseMemoryWindow: List<Int> = listOf()
    var revertWindow: List<Int> = listOf()
    var runPhaseMemoryWindowLogic = 0
    var phase1Strength = 0
    var bannerRefreshRate = 0

    /**
     * Returns true only when the country matches and all seven fields parse. Fields are set one by
     * one, so a number that fails to parse partway leaves the earlier fields already changed.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        try {
            val parts = runtimeData.split("##")
            if (parts.size < 2 || !AdmonAdUtils.isValidString(parts[1])) return false
            val countries = parts[0].split("_")
            val country = AdmonMediation.instance.admonConfig.countryCode()
            // Country codes are matched as exact strings. For example, "US_GB" with country "FR"
            // returns false.
            if (!countries.contains("all") && !countries.contains(country)) return false
            val fields = parts[1].split(":")
            if (fields.size < 7) return false
            // Example: "all##3:1_2:5_7:2_4:1:60:30" gives dauDayWindow 3, crashDayDiff [1, 2],
            // phaseMemoryWindow [5, 7], revertWindow [2, 4], then 1, 60 and 30.
            dauDayWindow = fields[0].toInt()
            crashDayDiff = fields[1].split("_").map { it.toInt() }
            phaseMemoryWindow = fields[2].split("_").map { it.toInt() }
            revertWindow = fields[3].split("_").map { it.toInt() }
            runPhaseMemoryWindowLogic = fields[4].toInt()
            phase1Strength = fields[5].toInt()
            bannerRefreshRate = fields[6].toInt()
            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "VelnoRio: Could not parse runtime $runtimeData", e)
            return false
        }
    }

    /**
     * Lists print in Kotlin's "[1, 2]" form, not the "_" form they were read from.
     */
    override fun toString(): String =
        "$dauDayWindow:$crashDayDiff:$phaseMemoryWindow:$revertWindow:$runPhaseMemoryWindowLogic:$phase1Strength:$bannerRefreshRate"
}
