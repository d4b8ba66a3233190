/*
 * Runs the SQL of the AdUnitData table, which holds request, load and failed-load counts per ad
 * unit and midnight timestamp. Reads return Query objects that run only when executed and register
 * their listeners under the table name. Each write runs at once and then calls notifyQueries with
 * TABLE_KEY, so those listeners can re-query. insert creates a day row, and incrementData adds to
 * an existing one but changes nothing when no row matches.
 */
package app.adunit

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Query and write helpers for the AdUnitData table: per ad unit and day, the counts of requests,
 * loads and failed loads.
 */
class AggregatedAdUnitDataQueries(driver: SqlDriver) : TransacterImpl(driver) {
  fun get(limit: Long): Query<AdUnitData> = AdUnitDataQuery("SELECT * FROM AdUnitData LIMIT ?", {
    bindLong(0, limit)
  }) { cursor -> cursor.toAdUnitData() }

  fun getData(adUnitName: String, midNightTimeStamp: Long): Query<AdUnitData> =
      AdUnitDataQuery("SELECT * FROM AdUnitData WHERE adUnitName = ? AND midNightTimeStamp = ?", {
    bindString(0, adUnitName)
    bindLong(1, midNightTimeStamp)
  }) { cursor -> cursor.toAdUnitData() }

  fun insert(adUnitName: String, midNightTimeStamp: Long, requestCount: Long, loadCount: Long, loadFailCount: Long) {
    driver.execute(null, """INSERT INTO AdUnitData (adUnitName, midNightTimeStamp, requestCount, loadCount, loadFailCount)
VALUES (?, ?, ?, ?, ?)""", 5) {
      bindString(0, adUnitName)
      bindLong(1, midNightTimeStamp)
      bindLong(2, requestCount)
      bindLong(3, loadCount)
      bindLong(4, loadFailCount)
    }
    notifyQueries(TABLE_KEY) { emit -> emit("AdUnitData") }
  }

  /**
   * Each value is added to the stored count of the ad unit's day row.
   */
  fun incrementData(requestCount: Long, loadCount: Long, loadFailCount: Long, adUnitName: String, midNightTimeStamp: Long) {
    // For example, deltas (1, 0, 0) on a row with 4 requests leave it at 5; with no matching row
    // nothing is written, so the row must be inserted first.
    driver.execute(null, """UPDATE AdUnitData
SET requestCount = requestCount + ?, loadCount = loadCount + ?, loadFailCount = loadFailCount + ?
WHERE adUnitName = ? AND midNightTimeStamp = ?""", 5) {
      bindLong(0, requestCount)
      bindLong(1, loadCount)
      bindLong(2, loadFailCount)
      bindString(3, adUnitName)
      bindLong(4, midNightTimeStamp)
    }
    notifyQueries(TABLE_KEY) { emit -> emit("AdUnitData") }
  }

  fun deletePreviousData(midNightTimeStamp: Long) {
    // Only strictly earlier days are deleted; the row of the given midnight stays.
    driver.execute(null, "DELETE FROM AdUnitData WHERE midNightTimeStamp < ?", 1) {
      bindLong(0, midNightTimeStamp)
    }
    notifyQueries(TABLE_KEY) { emit -> emit("AdUnitData") }
  }

  /**
   * Column positions follow the insert column order; a NULL in any column throws through !!.
   */
  private fun SqlCursor.toAdUnitData() =
      AdUnitData(getString(0)!!, getLong(1)!!, getLong(2)!!, getLong(3)!!, getLong(4)!!)

  private inner class AdUnitDataQuery<out T : Any>(
    private val sql: String,
    private val binder: app.cash.sqldelight.db.SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AdUnitData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AdUnitData", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, sql, mapper, sql.count { it == '?' }, binder)

    override fun toString(): String = "AdUnitData.sq"
  }

  private companion object {
    const val TABLE_KEY = 1_744_511_208
  }
}
