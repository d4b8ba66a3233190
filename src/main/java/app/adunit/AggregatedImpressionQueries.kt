/*
 * Stores and reads ad impression totals (revenue, impression count, clicks) in the
 * AggregatedImpressionData table through a SQLDelight SqlDriver, keyed by midnight timestamp, ad
 * type, placement, mediation source and ad unit name. Each write method runs one statement and
 * then calls notifyQueries with the table name, which reaches every listener that one of the four
 * inner Query classes registered for that same table, so observed queries re-run after any change.
 * incrementData and updateLifetime add to a row that already exists, while insert and
 * insertLifetime create rows; the UPDATE statements never create a row, so a key must be inserted
 * before increments for it take effect. Lifetime totals share the table with daily rows and are
 * told apart only by a fixed timestamp and an empty ad unit name.
 */
package app.adunit

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so callers can group these calls in a transaction; inside one, the table
 * notifications sent by notifyQueries are held back until the outermost transaction commits.
 */
public class AggregatedImpressionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Removes every row whose midNightTimeStamp is strictly below currentTime, including lifetime
   * rows if currentTime is ever above their fixed timestamp. Example: currentTime 1000 deletes a
   * row stamped 999 but keeps one stamped 1000.
   */
  public fun deletePreviousData(currentTime: Long): Unit {
    // The integer is the statement identifier the driver may use to cache the prepared statement;
    // each statement here has its own, and the matching notifyQueries call reuses it.
    driver.execute(-822880482,
        """
    |DELETE FROM AggregatedImpressionData
    |WHERE midNightTimeStamp < ?
    """.trimMargin(), 1) {
          bindLong(0, currentTime)
        }
    // Emitting the table name wakes listeners registered by the Query objects below, so observers
    // of get, getData and the others re-run; without this they would keep showing the old totals.
    notifyQueries(-822880482) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds the amounts to the row whose five key columns all match. Example: a row with revenueSum
   * 1.5 and countOfImpressions 3 becomes 2.0 and 4 after a call with 0.5 and 1. If no row matches,
   * nothing changes and no error is raised, and the affected-row count from execute is dropped, so
   * this call cannot report whether a row was hit.
   */
  public fun incrementData(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ): Unit {
    driver.execute(1660645863,
        """
    |UPDATE AggregatedImpressionData
    |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
    |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
    """.trimMargin(), 8) {
          // Bind indexes are zero-based and follow the order of the ? markers: the three
          // increments first, then the five WHERE keys.
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, midNightTimeStamp)
          bindLong(4, adType)
          bindLong(5, gamePlacement)
          bindLong(6, mediationSource)
          bindString(7, adUnitName)
        }
    notifyQueries(1660645863) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Creates a daily row with the given starting totals; no existence check is made here, so
   * whether a second insert for the same key fails or adds a duplicate depends on the table's
   * constraints.
   */
  public fun insert(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ): Unit {
    driver.execute(-901584821,
        """
    |INSERT INTO AggregatedImpressionData (
    |    revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 8) {
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, midNightTimeStamp)
          bindLong(4, adType)
          bindLong(5, gamePlacement)
          bindLong(6, mediationSource)
          bindString(7, adUnitName)
        }
    notifyQueries(-901584821) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  // Lifetime totals are kept in a row with a fixed far-future timestamp and an empty ad unit name.
  public fun insertLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Unit {
    // Only six values are bound because adUnitName and midNightTimeStamp are literals in the SQL;
    // those literals are what getLifetime filters on to find lifetime rows.
    driver.execute(436401460,
        """
    |INSERT INTO AggregatedImpressionData (
    |    revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, adUnitName, midNightTimeStamp
    |) VALUES (?, ?, ?, ?, ?, ?, "", 253402300800000)
    """.trimMargin(), 6) {
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, adType)
          bindLong(4, gamePlacement)
          bindLong(5, mediationSource)
        }
    notifyQueries(436401460) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Adds to lifetime counters. The WHERE matches the fixed timestamp and the three keys but not
   * adUnitName, so it updates any row with that timestamp and keys, while getLifetime sums only
   * those whose adUnitName is empty.
   */
  public fun updateLifetime(
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Unit {
    driver.execute(-16557244,
        """
    |UPDATE AggregatedImpressionData
    |SET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?
    |WHERE midNightTimeStamp = 253402300800000 AND adType = ? AND gamePlacement = ? AND mediationSource = ?
    """.trimMargin(), 6) {
          bindDouble(0, revenueSum)
          bindLong(1, countOfImpressions)
          bindLong(2, clicks)
          bindLong(3, adType)
          bindLong(4, gamePlacement)
          bindLong(5, mediationSource)
        }
    notifyQueries(-16557244) { emit ->
      emit("AggregatedImpressionData")
    }
  }

  /**
   * Returns a Query that runs only when the caller executes it. Because the SQL is SELECT *,
   * cursor indexes 0 to 7 follow the table's column order, so reordering the table's columns would
   * mismatch these fields. Each !! throws if that column is NULL. With no ORDER BY, which rows
   * fall under the limit is left to the database.
   */
  public fun <T : Any> get(limit: Long, mapper: (
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    revenueSum: Double,
    countOfImpressions: Long,
    clicks: Long,
  ) -> T): Query<T> = AllRowsQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Maps each row into AggregatedImpression, passing fields in the same order the cursor supplies
   * them.
   */
  public fun get(limit: Long): Query<AggregatedImpression> = get(limit) { midNightTimeStamp, adType,
      gamePlacement, mediationSource, adUnitName, revenueSum, countOfImpressions, clicks ->
    AggregatedImpression(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Unlike the other mappers, all three arguments are nullable: a SELECT made only of SUMs returns
   * one row even when nothing matches, and SUM over no rows is NULL, so a key with no lifetime row
   * yields nulls rather than zeros.
   */
  public fun <T : Any> getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    mapper: (
      revenueSum: Double?,
      countOfImpressions: Long?,
      clicks: Long?,
    ) -> T,
  ): Query<T> = LifetimeQuery(adType, gamePlacement, mediationSource) { cursor ->
    mapper(
      cursor.getDouble(0),
      cursor.getLong(1),
      cursor.getLong(2)
    )
  }

  /**
   * Wraps the possibly-null sums in LifetimeSummary without substituting defaults.
   */
  public fun getLifetime(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Query<LifetimeSummary> = getLifetime(adType, gamePlacement, mediationSource) { revenueSum, countOfImpressions,
      clicks ->
    LifetimeSummary(
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Matches exactly the same five-column key that incrementData updates, which lets a caller check
   * whether a daily row exists before choosing between insert and incrementData.
   */
  public fun <T : Any> getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
    mapper: (
      midNightTimeStamp: Long,
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      adUnitName: String,
      revenueSum: Double,
      countOfImpressions: Long,
      clicks: Long,
    ) -> T,
  ): Query<T> = GetDataQuery(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName) {
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  public fun getData(
    midNightTimeStamp: Long,
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    adUnitName: String,
  ): Query<AggregatedImpression> = getData(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName) {
      midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, revenueSum,
      countOfImpressions, clicks ->
    AggregatedImpression(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * startTime and endTime are inclusive bounds on midNightTimeStamp; for example 100 to 300
   * returns rows stamped 100, 200 and 300. Any of the three key filters may be -1. Lifetime rows
   * are returned too if endTime reaches their fixed timestamp.
   */
  public fun <T : Any> getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    startTime: Long,
    endTime: Long,
    mapper: (
      midNightTimeStamp: Long,
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      adUnitName: String,
      revenueSum: Double,
      countOfImpressions: Long,
      clicks: Long,
    ) -> T,
  ): Query<T> = LatestDaysQuery(adType, gamePlacement, mediationSource, startTime, endTime) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  public fun getLatestNDaysData(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    startTime: Long,
    endTime: Long,
  ): Query<AggregatedImpression> = getLatestNDaysData(adType, gamePlacement, mediationSource, startTime, endTime) {
      midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, revenueSum,
      countOfImpressions, clicks ->
    AggregatedImpression(
      midNightTimeStamp,
      adType,
      gamePlacement,
      mediationSource,
      adUnitName,
      revenueSum,
      countOfImpressions,
      clicks
    )
  }

  /**
   * Backs get; value is the row limit bound into LIMIT ?.
   */
  public inner class AllRowsQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners attach to the table name that every write method emits, so any insert, update or
     * delete through this class triggers them.
     */
    override fun addListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.addListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.removeListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        this@AggregatedImpressionQueries.driver.executeQuery(
        69313284,
            """
    |SELECT * FROM AggregatedImpressionData
    |LIMIT ?
    """.trimMargin(),
        mapper,
        1
      ) {
          bindLong(0, value)
        }

    /**
     * Label returned when the query object is printed, such as in logs.
     */
    override fun toString(): String = "AggregatedImpressionData.sq:get"
  }

  /**
   * Backs getLifetime; keeps only rows with the fixed timestamp and an empty adUnitName before
   * summing.
   */
  public inner class LifetimeQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.addListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.removeListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    // A filter value of -1 matches every value of that column.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        this@AggregatedImpressionQueries.driver.executeQuery(
        1945888493,
            """
    |SELECT SUM(revenueSum) AS revenueSum,
    |       SUM(countOfImpressions) AS countOfImpressions,
    |       SUM(clicks) AS clicks
    |FROM AggregatedImpressionData
    |WHERE midNightTimeStamp = 253402300800000
    |      AND adUnitName = ""
    |      AND (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    """.trimMargin(),
        mapper,
        6
      ) {
          // Each filter is bound twice, once for the comparison and once for the -1 test. Example:
          // adType 3 gives adType = 3 OR 3 = -1, which reduces to adType = 3, while -1 makes the
          // second test true for every row.
          bindLong(0, adType)
          bindLong(1, adType)
          bindLong(2, gamePlacement)
          bindLong(3, gamePlacement)
          bindLong(4, mediationSource)
          bindLong(5, mediationSource)
        }

    override fun toString(): String = "AggregatedImpressionData.sq:getLifetime"
  }

  /**
   * Backs getData with all five keys bound as exact-equality parameters.
   */
  public inner class GetDataQuery<out T : Any>(
    public val midNightTimeStamp: Long,
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val adUnitName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.addListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.removeListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        this@AggregatedImpressionQueries.driver.executeQuery(
        82896078,
            """
    |SELECT * FROM AggregatedImpressionData
    |WHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?
    """.trimMargin(),
        mapper,
        5
      ) {
          bindLong(0, midNightTimeStamp)
          bindLong(1, adType)
          bindLong(2, gamePlacement)
          bindLong(3, mediationSource)
          bindString(4, adUnitName)
        }

    override fun toString(): String = "AggregatedImpressionData.sq:getData"
  }

  /**
   * Backs getLatestNDaysData; midNightTimeStamp holds startTime and midNightTimeStamp_ holds
   * endTime, in the order that method passes them.
   */
  public inner class LatestDaysQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val midNightTimeStamp: Long,
    public val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.addListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      this@AggregatedImpressionQueries.driver.removeListener(*arrayOf("AggregatedImpressionData"), listener = listener)
    }

    // A filter value of -1 matches every value of that column.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        this@AggregatedImpressionQueries.driver.executeQuery(
        331787204,
            """
    |SELECT * FROM AggregatedImpressionData
    |WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |      AND midNightTimeStamp >= ?
    |      AND midNightTimeStamp <= ?
    """.trimMargin(),
        mapper,
        8
      ) {
          bindLong(0, adType)
          bindLong(1, adType)
          bindLong(2, gamePlacement)
          bindLong(3, gamePlacement)
          bindLong(4, mediationSource)
          bindLong(5, mediationSource)
          // Indexes 6 and 7 are the lower and upper bounds; if startTime is greater than endTime,
          // no row can satisfy both and the result is empty.
          bindLong(6, midNightTimeStamp)
          bindLong(7, midNightTimeStamp_)
        }

    override fun toString(): String = "AggregatedImpressionData.sq:getLatestNDaysData"
  }
}
