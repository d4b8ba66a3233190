/*
 * Runs SQL against the ImpressionLevelData table through a SqlDriver. The writes, insert and
 * checkImpressionLimit, execute at once, while each read returns a Query object whose SQL runs
 * only when that query is executed. Every read except getRecordCount comes in two forms: a generic
 * one that hands the five columns to a caller mapper, and a convenience one that builds
 * ImpressionLevelRow or AverageRevenueRow. All query classes listen on the "ImpressionLevelData"
 * key, and both writes emit that same key, so live queries are told to re-run after a change.
 */
package app.adunit

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The driver goes to TransacterImpl, and the inner query classes reach it through their enclosing
 * instance.
 */
public class ImpressionLevelQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns the newest `value` rows by timeStamp. For example, value = 3 over timestamps 10, 20,
   * 30 and 40 yields 40, 30, 20. Because the query uses SELECT *, columns are read by position 0
   * to 4, so the table's column order must stay adType, gamePlacement, mediationSource, revenue,
   * timeStamp. The !! makes a NULL in any column throw when the row is mapped.
   */
  public fun <T : Any> get(`value`: Long, mapper: (
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    revenue: Double,
    timeStamp: Long,
  ) -> T): Query<T> = RecentImpressionsQuery(value = value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Matches all four key fields exactly, with no -1 wildcard, and LIMIT 1 yields at most one row
   * even when several rows share that key.
   */
  public fun <T : Any> getImpression(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    timeStamp: Long,
    mapper: (
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      revenue: Double,
      timeStamp: Long,
    ) -> T,
  ): Query<T> = ImpressionByKeyQuery(adType = adType, gamePlacement = gamePlacement,
      mediationSource = mediationSource, timeStamp = timeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * A filter value of -1 for adType, gamePlacement or mediationSource matches every row.
   */
  public fun <T : Any> getNImpressionRevenueAverage(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    `value`: Long,
    mapper: (average_revenue: Double?) -> T,
  ): Query<T> = AverageRevenueQuery(adType = adType, gamePlacement = gamePlacement,
      mediationSource = mediationSource, value = value) { cursor ->
    mapper(
      cursor.getDouble(0)
    )
  }

  /**
   * A filter value of -1 for adType, gamePlacement or mediationSource matches every row.
   */
  public fun <T : Any> getNImpressionsOfType(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    `value`: Long,
    mapper: (
      adType: Long,
      gamePlacement: Long,
      mediationSource: Long,
      revenue: Double,
      timeStamp: Long,
    ) -> T,
  ): Query<T> = ImpressionsOfTypeQuery(adType = adType, gamePlacement = gamePlacement,
      mediationSource = mediationSource, value = value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Convenience form of get that wraps each mapped row in an ImpressionLevelRow.
   */
  public fun `get`(`value`: Long): Query<ImpressionLevelRow> = get(value) {
      adType, gamePlacement, mediationSource, revenue, timeStamp ->
    ImpressionLevelRow(
      adType, gamePlacement, mediationSource, revenue, timeStamp
    )
  }

  public fun getImpression(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    timeStamp: Long,
  ): Query<ImpressionLevelRow> = getImpression(adType, gamePlacement, mediationSource, timeStamp) {
      // The trailing underscores keep the cursor values apart from the method parameters of the
      // same name, so the row is built from what was read rather than what was asked for.
      adType_, gamePlacement_, mediationSource_, revenue, timeStamp_ ->
    ImpressionLevelRow(
      adType_, gamePlacement_, mediationSource_, revenue, timeStamp_
    )
  }

  /**
   * AVG over zero rows is NULL, so when nothing matches, or value is 0, this yields
   * AverageRevenueRow(null) rather than 0.
   */
  public fun getNImpressionRevenueAverage(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    `value`: Long,
  ): Query<AverageRevenueRow> = getNImpressionRevenueAverage(adType, gamePlacement, mediationSource,
      value) { average_revenue ->
    AverageRevenueRow(
      average_revenue
    )
  }

  /**
   * Convenience form returning up to `value` newest rows as ImpressionLevelRow, with -1 acting as
   * a wildcard for each of the three filters.
   */
  public fun getNImpressionsOfType(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    `value`: Long,
  ): Query<ImpressionLevelRow> = getNImpressionsOfType(adType, gamePlacement, mediationSource,
      value) { adType_, gamePlacement_, mediationSource_, revenue, timeStamp ->
    ImpressionLevelRow(
      adType_, gamePlacement_, mediationSource_, revenue, timeStamp
    )
  }

  /**
   * Deletes the rows whose timeStamp equals the oldest one among the matching ad type,
   * placement and mediation source.
   */
  public fun checkImpressionLimit(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ) {
    // The subquery finds the smallest timeStamp among rows matching all three filters exactly. The
    // outer WHERE then compares timeStamp alone. If no row matches, MIN gives NULL, `timeStamp =
    // NULL` is never true, and nothing is deleted.
    driver.execute(1098713169, """
        |DELETE FROM ImpressionLevelData
        |WHERE timeStamp = (
        |    SELECT MIN(timeStamp) FROM ImpressionLevelData
        |    WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
        |    LIMIT 1
        |)
        """.trimMargin(), 3) {
      // Bind indexes start at 0 and follow the order of the ? placeholders in the statement.
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
    }
    // Listeners are notified even when the DELETE removed no rows.
    notifyQueries(1098713169) { emit ->
      emit("ImpressionLevelData")
    }
  }

  /**
   * COUNT(*) always returns exactly one row, so the !! holds and a filter with no matches gives 0.
   * Passing -1 for all three filters counts the whole table.
   */
  public fun getRecordCount(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
  ): Query<Long> = RecordCountQuery(adType = adType, gamePlacement = gamePlacement,
      mediationSource = mediationSource) { cursor ->
    cursor.getLong(0)!!
  }

  public fun insert(
    adType: Long,
    gamePlacement: Long,
    mediationSource: Long,
    revenue: Double,
    timeStamp: Long,
  ) {
    // The explicit column list fixes the placeholder order, so the binds below follow this list
    // rather than the table's own column order.
    driver.execute(363280960, """
        |INSERT INTO ImpressionLevelData (adType, gamePlacement, mediationSource, revenue, timeStamp)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
      // revenue is the only column bound as a double. The other four values are bound as longs.
      bindDouble(3, revenue)
      bindLong(4, timeStamp)
    }
    // Notifying after the insert lets live reads, such as a running average, re-run and see the
    // new row.
    notifyQueries(363280960) { emit ->
      emit("ImpressionLevelData")
    }
  }

  /**
   * Holds only the limit. The SQL is not run at construction but each time execute is called.
   */
  public inner class RecentImpressionsQuery<out T : Any>(
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the same table key that insert and checkImpressionLimit emit.
     */
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1777769775, """
    |SELECT * FROM ImpressionLevelData
    |ORDER BY timeStamp DESC
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    /**
     * The label names the query for logs and debugging.
     */
    public override fun toString(): String = "ImpressionLevelData.sq:get"
  }

  public inner class ImpressionByKeyQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val timeStamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * Unlike the filtered reads, a -1 here matches only rows actually stored with -1.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(68525208, """
    |SELECT * FROM ImpressionLevelData
    |WHERE adType = ? AND gamePlacement = ? AND mediationSource = ? AND timeStamp = ? LIMIT 1
    """.trimMargin(), mapper, 4) {
      bindLong(0, adType)
      bindLong(1, gamePlacement)
      bindLong(2, mediationSource)
      bindLong(3, timeStamp)
    }

    public override fun toString(): String = "ImpressionLevelData.sq:getImpression"
  }

  /**
   * Holds the three filters and the row limit used by the averaging SQL.
   */
  public inner class AverageRevenueQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * The inner SELECT first takes the `value` newest matching rows, and AVG runs over only those.
     * For example, revenues 1.0, 2.0, 6.0 (newest first) with value = 2 average to 1.5.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1412819735, """
    |SELECT AVG(revenue) AS average_revenue
    |FROM (
    |    SELECT revenue
    |    FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |      AND (gamePlacement = ? OR ? = -1)
    |      AND (mediationSource = ? OR ? = -1)
    |    ORDER BY timeStamp DESC
    |    LIMIT ?
    |)
    """.trimMargin(), mapper, 7) {
      // Each filter is bound twice: once for the column comparison and once for the `? = -1` test.
      // So adType = -1 makes the second clause true and leaves adType unfiltered.
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      // The seventh placeholder is the LIMIT, so it must stay bound last.
      bindLong(6, value)
    }

    public override fun toString(): String = "ImpressionLevelData.sq:getNImpressionRevenueAverage"
  }

  /**
   * Uses the same wildcard filters as the average query but returns whole rows, newest first.
   */
  public inner class ImpressionsOfTypeQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    /**
     * Rows come back in descending timeStamp order, and the mapper reads them by column position.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(221974172, """
    |SELECT * FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |    AND (gamePlacement = ? OR ? = -1)
    |    AND (mediationSource = ? OR ? = -1)
    |ORDER BY timeStamp DESC
    |LIMIT ?
    """.trimMargin(), mapper, 7) {
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
      // The limit goes in the last slot, after the six filter bindings.
      bindLong(6, value)
    }

    public override fun toString(): String = "ImpressionLevelData.sq:getNImpressionsOfType"
  }

  /**
   * Has no limit parameter, so the count covers every matching row.
   */
  public inner class RecordCountQuery<out T : Any>(
    public val adType: Long,
    public val gamePlacement: Long,
    public val mediationSource: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("ImpressionLevelData", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ImpressionLevelData", listener = listener)
    }

    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-323598705, """
    |SELECT COUNT(*) AS record_count
    |FROM ImpressionLevelData
    |    WHERE (adType = ? OR ? = -1)
    |    AND (gamePlacement = ? OR ? = -1)
    |    AND (mediationSource = ? OR ? = -1)
    """.trimMargin(), mapper, 6) {
      // Six placeholders, two per filter, in the same order as in the other wildcard queries.
      bindLong(0, adType)
      bindLong(1, adType)
      bindLong(2, gamePlacement)
      bindLong(3, gamePlacement)
      bindLong(4, mediationSource)
      bindLong(5, mediationSource)
    }

    /**
     * The label identifies this as the getRecordCount query.
     */
    public override fun toString(): String = "ImpressionLevelData.sq:getRecordCount"
  }
}
