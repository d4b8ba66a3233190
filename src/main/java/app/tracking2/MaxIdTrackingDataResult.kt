/*
 * Holds the max id of tracking_data, which is null when the table is empty.
 */
package app.tracking2

public data class MaxIdTrackingDataResult(
  public val maxId: Long?,
) {
  override fun toString(): String = "GetMaxIdForTrackingData(maxId=$maxId)"
}
