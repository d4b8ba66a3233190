/*
 * Holds the max id of filtered_tracking, which is null when the table is empty.
 */
package app.tracking2

public data class MaxIdFilteredTrackingResult(
  public val maxId: Long?,
) {
  override fun toString(): String = "GetMaxIdForFilteredTracking(maxId=$maxId)"
}
