package app.adunit

/** A day (or lifetime) row of AggregatedImpressionData. */
data class AggregatedImpression(
  val midNightTimeStamp: Long,
  val adType: Long,
  val gamePlacement: Long,
  val mediationSource: Long,
  val adUnitName: String,
  val revenueSum: Double,
  val countOfImpressions: Long,
  val clicks: Long,
)

/** The lifetime sums of one ad type, placement and source; null when no row matched. */
data class LifetimeSummary(
  val revenueSum: Double?,
  val countOfImpressions: Long?,
  val clicks: Long?,
)

/** A row of ImpressionLevelData. */
data class ImpressionLevelRow(
  val adType: Long,
  val gamePlacement: Long,
  val mediationSource: Long,
  val revenue: Double,
  val timeStamp: Long,
)

/** The average revenue of the last impressions; null when none matched. */
data class AverageRevenueRow(
  val average_revenue: Double?,
)

/** A day row of AggregatedGameData. */
data class SessionConfig(
  val midNightTimeStamp: Long,
  val puzzleCount: Long,
  val puzzleClearTime: Long,
  val walletBalance: Long,
)

/** The latest DAU day other than the given one. */
data class GameSpecific(
  val MAX: Long?,
)

/** The latest day stored. */
data class TrackingConfig(
  val MAX: Long?,
)

/** A day row of AdUnitData. */
data class AdUnitData(
  val adUnitName: String,
  val midNightTimeStamp: Long,
  val requestCount: Long,
  val loadCount: Long,
  val loadFailCount: Long,
)
