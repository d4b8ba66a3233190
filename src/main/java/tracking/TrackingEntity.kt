/*
 * Immutable stored tracking row: ids, data hash, and b and rid strings.
 */
package tracking

data class TrackingEntity(
    val id: Long,
    val trackId: Long,
    val dataHash: String,
    val b: String,
    val rid: String,
)
