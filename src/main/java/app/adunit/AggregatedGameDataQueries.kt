/*
 * Wraps the SQL for the AggregatedGameData table, whose rows hold a midnight timestamp with puzzle
 * count, puzzle clear time and wallet balance. Each read has two overloads: one builds
 * SessionConfig, GameSpecific or TrackingConfig, and a generic one takes a mapper and wraps it in
 * a private inner Query subclass. That subclass binds its arguments and runs its SQL only when the
 * Query is executed. Writes run at once through the driver, then call notifyQueries for the table,
 * which reaches the listeners those Query subclasses registered under the same table name, so
 * observers re-read.
 */
package app.adunit

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class AggregatedGameDataQueries : TransacterImpl {
  constructor(driver: SqlDriver) : super(driver)

  fun get(limit: Long): Query<SessionConfig> =
      get(limit) { midNightTimeStamp, puzzleCount, puzzleClearTime, walletBalance ->
    SessionConfig(
      midNightTimeStamp,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Columns are read by position 0 to 3 from SELECT *, so the table's column order must be
   * midNightTimeStamp, puzzleCount, puzzleClearTime, walletBalance. A NULL in any of them makes
   * the !! throw.
   */
  fun <T : Any> get(limit: Long, mapper: (Long, Long, Long, Long) -> T): Query<T> =
      LimitedDataQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  fun getData(midNightTimeStamp: Long): Query<SessionConfig> =
      getData(midNightTimeStamp) { midNightTimeStamp_, puzzleCount, puzzleClearTime, walletBalance ->
    SessionConfig(
      midNightTimeStamp_,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Matches the timestamp exactly, so an empty result means no row exists for that day.
   */
  fun <T : Any> getData(midNightTimeStamp: Long, mapper: (Long, Long, Long, Long) -> T): Query<T> =
      DataForDayQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  fun getLastDauDayTimeStamp(midNightTimeStamp: Long): Query<GameSpecific> =
      getLastDauDayTimeStamp(midNightTimeStamp) { GameSpecific(
      it
  ) }

  /**
   * MAX always returns one row, and its value is null when the table is empty or every row has the
   * given timestamp, which is why the mapper takes Long?. Example: rows 100, 200 and 300 with
   * argument 300 yield 200.
   */
  fun <T : Any> getLastDauDayTimeStamp(midNightTimeStamp: Long, mapper: (Long?) -> T): Query<T> =
      LastDauDayTimeStampQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  fun getLatestNDaysData(midNightTimeStamp: Long, midNightTimeStamp_: Long): Query<SessionConfig> =
      getLatestNDaysData(midNightTimeStamp, midNightTimeStamp_) { rowTimeStamp, puzzleCount, puzzleClearTime, walletBalance ->
    SessionConfig(
      rowTimeStamp,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Both bounds are inclusive: the first argument is the lower one and the second the upper one.
   * Rows 100, 200, 300 and 400 with bounds 100 and 300 return the first three. Reversed bounds
   * return nothing, and with no ORDER BY the row order is not fixed.
   */
  fun <T : Any> getLatestNDaysData(
    midNightTimeStamp: Long,
    midNightTimeStamp_: Long,
    mapper: (Long, Long, Long, Long) -> T
  ): Query<T> = LatestNDaysQuery(midNightTimeStamp, midNightTimeStamp_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  fun getMaxTimeStamp(): Query<TrackingConfig> = getMaxTimeStamp { TrackingConfig(
      it
  ) }

  /**
   * Built straight from the Query constructor because it binds no parameters. The mapper gets null
   * when the table is empty.
   */
  fun <T : Any> getMaxTimeStamp(mapper: (Long?) -> T): Query<T> = Query(767667277,
      arrayOf("AggregatedGameData"), driver, "AggregatedGameData.sq", "getMaxTimeStamp",
      "SELECT MAX(midNightTimeStamp) FROM AggregatedGameData") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  fun getRecentData(midNightTimeStamp: Long): Query<SessionConfig> =
      getRecentData(midNightTimeStamp) { rowTimeStamp, puzzleCount, puzzleClearTime, walletBalance ->
    SessionConfig(
      rowTimeStamp,
      puzzleCount,
      puzzleClearTime,
      walletBalance
    )
  }

  /**
   * Returns rows at or after the cutoff, newest first.
   */
  fun <T : Any> getRecentData(midNightTimeStamp: Long, mapper: (Long, Long, Long, Long) -> T):
      Query<T> = RecentDataQuery(midNightTimeStamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  // Deletes the oldest rows before [midNightTimeStamp], leaving at least [limit] rows in the table.
  fun deletePreviousData(midNightTimeStamp: Long, limit: Long) {
    // Example: with 10 rows in total, a limit of 7 and 5 rows older than the cutoff, LIMIT becomes
    // max(0, 10 - 7) = 3, so only the 3 oldest of those 5 go. With 4 rows and a limit of 7, LIMIT
    // is 0 and nothing is deleted. Rows at or after the cutoff are never deleted, even when the
    // total exceeds the limit.
    driver.execute(968679559, """DELETE FROM AggregatedGameData
WHERE midNightTimeStamp IN (
    SELECT midNightTimeStamp
    FROM AggregatedGameData
    WHERE midNightTimeStamp < ?
    ORDER BY midNightTimeStamp ASC
    LIMIT (SELECT MAX(0, COUNT(*) - ?) FROM AggregatedGameData)
)""", 2) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, limit)
    }
    // Must run after the write; without it, open Query observers would keep showing stale results.
    notifyQueries(968679559) { emit ->
      emit("AggregatedGameData")
    }
  }

  fun incrementData(
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long,
    midNightTimeStamp: Long
  ) {
    // Adds the given deltas to an existing row. Example: a puzzleCount of 5 with delta 2 becomes
    // 7, and negative deltas subtract. If no row has that timestamp, nothing changes and nothing
    // is inserted, so insert must run first for a new day.
    driver.execute(-263558434, """UPDATE AggregatedGameData
SET puzzleCount = puzzleCount + ?, puzzleClearTime = puzzleClearTime + ?, walletBalance = walletBalance + ?
WHERE midNightTimeStamp = ?""", 4) {
      bindLong(0, puzzleCount)
      bindLong(1, puzzleClearTime)
      bindLong(2, walletBalance)
      bindLong(3, midNightTimeStamp)
    }
    notifyQueries(-263558434) { emit ->
      emit("AggregatedGameData")
    }
  }

  fun insert(
    midNightTimeStamp: Long,
    puzzleCount: Long,
    puzzleClearTime: Long,
    walletBalance: Long
  ) {
    // Bind indexes follow the column list order, not the order of the method's parameters.
    driver.execute(76023604, """INSERT INTO AggregatedGameData (midNightTimeStamp, puzzleCount, puzzleClearTime, walletBalance)
VALUES (?, ?, ?, ?)""", 4) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, puzzleCount)
      bindLong(2, puzzleClearTime)
      bindLong(3, walletBalance)
    }
    notifyQueries(76023604) { emit ->
      emit("AggregatedGameData")
    }
  }

  /**
   * With no ORDER BY, the query does not fix which rows fall within the limit. In SQLite a
   * negative limit returns every row.
   */
  private inner class LimitedDataQuery<out T : Any>(
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Registers under the same table name that every write emits, so any insert, increment or
     * delete re-triggers this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1509026629, """SELECT * FROM AggregatedGameData
LIMIT ?""", mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "AggregatedGameData.sq:get"
  }

  /**
   * Backs getData, binding the single day to match.
   */
  private inner class DataForDayQuery<out T : Any>(
    val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(323986181, """SELECT * FROM AggregatedGameData
WHERE midNightTimeStamp = ?""", mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedGameData.sq:getData"
  }

  /**
   * Backs getLastDauDayTimeStamp, excluding the bound day from the MAX.
   */
  private inner class LastDauDayTimeStampQuery<out T : Any>(
    val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(36047425,
        """SELECT MAX(midNightTimeStamp) FROM AggregatedGameData
WHERE midNightTimeStamp != ?""", mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedGameData.sq:getLastDauDayTimeStamp"
  }

  /**
   * Keeps both bounds; the first is bound as >= and the second as <=.
   */
  private inner class LatestNDaysQuery<out T : Any>(
    val midNightTimeStamp: Long,
    val midNightTimeStamp_: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2123347245, """SELECT * FROM AggregatedGameData
WHERE midNightTimeStamp >= ?
      AND midNightTimeStamp <= ?""", mapper, 2) {
      bindLong(0, midNightTimeStamp)
      bindLong(1, midNightTimeStamp_)
    }

    override fun toString(): String = "AggregatedGameData.sq:getLatestNDaysData"
  }

  /**
   * Backs getRecentData. The DESC ordering puts the newest day first in the result.
   */
  private inner class RecentDataQuery<out T : Any>(
    val midNightTimeStamp: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AggregatedGameData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AggregatedGameData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(423331776,
        """SELECT * FROM AggregatedGameData
WHERE midNightTimeStamp >= ?
ORDER BY midNightTimeStamp DESC""", mapper, 1) {
      bindLong(0, midNightTimeStamp)
    }

    override fun toString(): String = "AggregatedGameData.sq:getRecentData"
  }
}
