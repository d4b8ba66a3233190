/*
 * Collects the dataHash values of the most recent TRACKING_DATA rows into a caller-owned string
 * and rewrites the values of rows without a ref id.
 */
package tracking

import tracking.TrackingManager as Track

import kotlin.jvm.internal.Ref

/**
 * Same as [TrFilterJob], for the TRACKING_DATA rows.
 */
class TrackingDataFilterJob(
    private val repository: Track,
    private val limit: Ref.IntRef,
    private val prefix: String,
    private val builder: Ref.ObjectRef<String>
) {

    /**
     * At most 100 rows are requested, so a limit of 250 still asks for 100.
     */
    suspend fun run() {
        repository.repository.getLastXTracking(
            x = minOf(limit.element, 100),
            type = SessionConfig.TRACKING_DATA,
            completion = { list ->
                populateJsonArray(repository, prefix, builder, list)
            }
        )
    }

    private fun populateJsonArray(
        repository: Track,
        prefix: String,
        builder: Ref.ObjectRef<String>,
        list: List<TrackingEntity>
    ) {
        for (entry in list) {
            val refId = entry.rid
            var trValueArr = entry.dataHash
            val fullToks: MutableList<String> = mutableListOf()

            // For a row with an empty rid, prefix "p" and dataHash "x:5:y", the first token is
            // swapped to give "p:5:y".
            if (refId == "") {
                fullToks.addAll(trValueArr.split(":"))
                fullToks[0] = prefix
                trValueArr = fullToks.joinToString(":")
            }

            if (trValueArr.isEmpty()) {
                continue
            }
            // Values are concatenated with no separator, and the caller sees the result through
            // its ObjectRef.
            builder.element += trValueArr
        }
    }
}
