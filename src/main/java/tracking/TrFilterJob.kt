package tracking

import tracking.TrackingManager as Track

import kotlin.jvm.internal.Ref

/**
 * Appends the TR_FILTER rows to the builder; for rows with an empty ref id the first
 * `:`-separated token is replaced by the prefix.
 */
// used to append all tr_filter values to the counter variable
class TrFilterJob(
    private val repository: Track,
    private val limit: Ref.IntRef,
    private val prefix: String,
    private val builder: Ref.ObjectRef<String>
) {

    /**
     * limit is read once, and no more than 100 rows are ever asked for, whatever its value.
     */
    suspend fun run() {
        repository.repository.getLastXTracking(
            x = minOf(limit.element, 100),
            type = SessionConfig.TR_FILTER,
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


            // For a row with no ref id, the first token is replaced. For example, with prefix "p",
            // "x:5:7" becomes "p:5:7", and a value with no ':' becomes just "p".
            if (refId == "") {
                val fullToks = trValueArr.split(":").toMutableList()
                fullToks[0] = prefix
                trValueArr = fullToks.joinToString(":")
            }

            // This check runs after the prefix swap, so an empty dataHash with an empty ref id is
            // still appended as the prefix.
            if (trValueArr.isEmpty()) {
                continue
            }
            // Values are concatenated with no separator between rows.
            builder.element += trValueArr
        }
    }
}
