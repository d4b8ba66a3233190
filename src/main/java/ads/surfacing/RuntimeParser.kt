/*
 * Turns a colon-separated runtime string into named settings in runtimeMap, choosing a per-cohort
 * option where a field offers several. Field names come from
 * GameSpecificConfig.adInfraVideoRuntimeKey() and are matched by position. When cohorts are on,
 * fields 0 and 1 hold the payer and non-payer bucket lists. Those buckets must be parsed before
 * pickRuntimeValue reads the counts and indices they set, and loadRuntime returns the eligible
 * flag that pickRuntimeValue may clear.
 */
package ads.surfacing

import app.util2.AdmonAdUtils
import app.util2.GameSpecificConfig
import app.util2.Logger
import app.util2.UserEligibility

import java.util.LinkedHashMap

internal class RuntimeParser {
    var payerCohortIndex: Int = 0
    var nonPayerCohortIndex: Int = 0
    private var payerBucketCount = 0
    private var nonPayerBucketCount = 0
    /**
     * Starts true and is never set back to true, so one mismatch makes this and every later
     * loadRuntime call return false.
     */
    private var eligible = true
    /**
     * Entries stay across loadRuntime calls, and a repeated name overwrites its earlier value.
     */
    var runtimeMap: MutableMap<String, String> = LinkedHashMap<String, String>()

    override fun toString(): String {
        return runtimeMap.toString()
    }

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Feature:", "WelriLia: Video: loadRuntime: runtimeData - " + runtimeData)
        try {
            if (!AdmonAdUtils.isValidString(runtimeData)) {
                return false
            }

            val keys =
                runtimeData.split(
                    ":",
                )
            val config = GameSpecificConfig
            val values =
                config.adInfraVideoRuntimeKey().split(
                    ":",
                )
            // Extra runtime fields beyond the configured names are ignored, while too few would
            // break the keys[i] lookup below.
            if (keys.size < values.size) {
                return false
            }

            if (config.adInfraVideoCohort() == "1") {
                parseCohortBuckets(keys)
            }

            // Indices 0 and 1 are skipped because they hold the bucket lists, even when cohort
            // parsing is off.
            for (i in 2..<values.size) {
                val key: String = values[i]
                val value: String = pickRuntimeValue(keys[i], key)

                runtimeMap.put(key, value)
                Logger.d("Feature:", "WelriLia: Video: $key $value")
            }
        } catch (e: Exception) {
            // Reached on non-numeric bucket entries or on a cohort index past a field's option
            // list.
            Logger.e("Feature:", "WelriLia: Video: error while reading runtime values ", e)
            return false
        }
        return eligible
    }

    /*
     parse the cohort buckets and resolve the user's cohort index for each
     */
    private fun parseCohortBuckets(values: List<String>) {
        val cohortBucketPayer =
            values[0].split(
                "_",
            ).map { it.toInt() }
        val cohortBucketNonPayer =
            values[1].split(
                "_",
            ).map { it.toInt() }

        payerBucketCount = cohortBucketPayer.size
        nonPayerBucketCount = cohortBucketNonPayer.size

        payerCohortIndex =
            UserEligibility
                .getCohortBucketIndex(cohortBucketPayer)
        nonPayerCohortIndex =
            UserEligibility
                .getCohortBucketIndex(cohortBucketNonPayer)
        Logger.d(
            "Feature:",
            "WelriLia: Video: cohortBucketPayer $cohortBucketPayer cohortIndex $payerCohortIndex",
        )
        Logger.d(
            "Feature:",
            "WelriLia: Video: cohortBucketPayer $cohortBucketNonPayer cohortIndex $nonPayerCohortIndex",
        )
    }

    /*
     pick the runtime value if there are multiple values for cohorts
     */
    private fun pickRuntimeValue(
        value: String,
        runtimeKey: String,
    ): String {
        // Names starting with "p" use the payer cohort, and all others use the non-payer one.
        val isPayer = runtimeKey.startsWith("p")
        val runtimeValue =
            value.split(
                "_",
            )
        val cohortBucketCount = if (isPayer) payerBucketCount else nonPayerBucketCount
        val cohortIndex = if (isPayer) payerCohortIndex else nonPayerCohortIndex

        // Example: buckets "30_70" give a count of 2, so with payerCohortIndex 1 a "p" field of
        // "5_10" yields "10". If no buckets were parsed, the count is 0, so eligible turns false
        // and index 0 gives "5".
        return if (runtimeValue.size > 1 && eligible) {
            eligible = cohortBucketCount == runtimeValue.size
            runtimeValue[cohortIndex]
        } else {
            runtimeValue[0]
        }
    }
}
