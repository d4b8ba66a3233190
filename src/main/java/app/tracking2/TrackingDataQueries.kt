/*
 * Gives the tracking_data table the same statement set as FilteredTrackingQueries: an insert that
 * skips conflicting rows, a max-id lookup, an ascending page read above an id bound, a
 * newest-first read, and a page delete. fetchBatch and deleteBatch share one selection, so the
 * same two arguments read and then remove the same rows if nothing writes in between. Writes
 * notify "tracking_data", the name every query here listens on, so live queries refresh after each
 * change.
 */
package app.tracking2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@Suppress("RemoveUnnecessaryParentheses")
class TrackingDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * With ids 3, 4 and 8 stored, deleteBatch(3, 1) removes only row 4, because the bound is
   * exclusive and rows are taken smallest id first.
   */
  fun deleteBatch(id: Long, `id_`: Long) {
    driver.execute(1285780144, """
        |DELETE FROM tracking_data
        |WHERE id IN (
        |    SELECT id FROM tracking_data
        |    WHERE id > ?
        |    ORDER BY id ASC
        |    LIMIT ?
        |)
        """.trimMargin(), 2) {
          bindLong(0, id)
          bindLong(1, `id_`)
        }
    // notify listeners of the changed table
    notifyQueries(1285780144) { emit ->
      emit("tracking_data")
    }
  }

  /**
   * A constraint conflict drops the row without an error, but notifyQueries still runs, so
   * listeners refresh even when nothing was written.
   */
  fun insertTrackingRow(
    id: Long?,
    trackId: Long,
    dataHash: String,
    b: String,
    rid: String,
  ) {
    driver.execute(631749786, """
        |INSERT OR IGNORE INTO tracking_data (id, trackId, dataHash, b, rid)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, id)
          bindLong(1, trackId)
          bindString(2, dataHash)
          bindString(3, b)
          bindString(4, rid)
        }
    // notify listeners of the changed table
    notifyQueries(631749786) { emit ->
      emit("tracking_data")
    }
  }

  public fun selectMaxId(): Query<MaxIdTrackingDataResult> = selectMaxId { maxId ->
    MaxIdTrackingDataResult(
      maxId = maxId
    )
  }

  /**
   * maxId is nullable because MAX over an empty table returns NULL, so a caller deriving ids from
   * it has to handle that case.
   */
  public fun <T : Any> selectMaxId(mapper: (maxId: Long?) -> T): Query<T> = Query(1202749741,
      arrayOf("tracking_data"), driver, "TrackingDataEntity.sq", "getMaxIdForTrackingData",
      "SELECT MAX(id) AS maxId FROM tracking_data") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * With ids 3, 4 and 8 stored, fetchBatch(0, 2) gives rows 3 and 4, and fetchBatch(4, 2) then
   * gives row 8. A NULL in any column makes the !! reads throw.
   */
  public fun <T : Any> fetchBatch(
    id: Long,
    `id_`: Long,
    mapper: (
      id: Long,
      trackId: Long,
      dataHash: String,
      b: String,
      rid: String
    ) -> T
  ): FetchTrackingDataQuery<T> = FetchTrackingDataQuery(id, `id_`) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * The argument named id is the LIMIT, not a row id, and rows come back highest id first.
   */
  public fun <T : Any> getLastEntries(`id`: Long, mapper: (
    id: Long,
    trackId: Long,
    dataHash: String,
    b: String,
    rid: String
  ) -> T): GetLastTrackingDataQuery<T> = GetLastTrackingDataQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public inner class FetchTrackingDataQuery<out T : Any>(
   val id: Long,
   val `id_`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("tracking_data", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("tracking_data", listener = listener)
    }

    /**
     * Rebinding the stored fields on every execute lets a rerun triggered by a listener pick up
     * rows written since the last run.
     */
    override fun <R> execute(
        mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1987165639, """
    |SELECT tracking_data.id, tracking_data.trackId, tracking_data.dataHash, tracking_data.b, tracking_data.rid FROM tracking_data
    |WHERE id > ?
    |ORDER BY id ASC
    |LIMIT ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, id)
      bindLong(1, `id_`)
    }

    override fun toString(): String = "TrackingDataEntity.sq:fetchTrackingData"
  }

  public inner class GetLastTrackingDataQuery<out T : Any>(
  public val `id`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("tracking_data", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("tracking_data", listener = listener)
    }

    override fun <R> execute(
        mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1894241447, """
    |SELECT tracking_data.id, tracking_data.trackId, tracking_data.dataHash, tracking_data.b, tracking_data.rid FROM tracking_data
    |ORDER BY id DESC
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "TrackingDataEntity.sq:getLastXTrackingEntries"
  }
}
