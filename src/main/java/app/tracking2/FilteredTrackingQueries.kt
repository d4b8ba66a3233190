/*
 * Runs SQL statements on the filtered_tracking table: an insert that skips conflicting rows, a
 * max-id lookup, an ascending page read above an id bound, a newest-first read, and a page delete.
 * fetchBatch and deleteBatch both select with WHERE id > ? ORDER BY id ASC LIMIT ?, so the same
 * two arguments, with no writes in between, read and then remove the same rows. Each write
 * notifies "filtered_tracking", which is the table every query here listens on, so live queries
 * rerun after each insert or delete.
 */
package app.tracking2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@Suppress("RemoveUnnecessaryParentheses")
class FilteredTrackingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * id is an exclusive lower bound and id_ is the row cap; deleteBatch(100, 50) removes at most 50
   * rows with id above 100, smallest ids first.
   */
  fun deleteBatch(id: Long, `id_`: Long) {
    driver.execute(-305775092, """
        |DELETE FROM filtered_tracking
        |WHERE id IN (
        |    SELECT id FROM filtered_tracking
        |    WHERE id > ?
        |    ORDER BY id ASC
        |    LIMIT ?
        |)
        """.trimMargin(), 2) {
          bindLong(0, id)
          bindLong(1, `id_`)
        }
    // notify listeners of the changed table
    notifyQueries(-305775092) { emit ->
      emit("filtered_tracking")
    }
  }

  /**
   * INSERT OR IGNORE drops a row that breaks a constraint without raising an error. The listeners
   * below are still notified. A null id is bound as SQL NULL.
   */
  fun insertTrackingRow(
    id: Long?,
    trackId: Long,
    dataHash: String,
    b: String,
    rid: String,
  ) {
    driver.execute(-952431170, """
        |INSERT OR IGNORE INTO filtered_tracking (id, trackId, dataHash, b, rid)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(0, id)
          bindLong(1, trackId)
          bindString(2, dataHash)
          bindString(3, b)
          bindString(4, rid)
        }
    // notify listeners of the changed table
    notifyQueries(-952431170) { emit ->
      emit("filtered_tracking")
    }
  }

  /**
   * maxId is null when the table has no rows, because SQL MAX over no rows yields NULL.
   */
  public fun selectMaxId(): Query<MaxIdFilteredTrackingResult> = selectMaxId { maxId ->
    MaxIdFilteredTrackingResult(
      maxId = maxId
    )
  }

  public fun <T : Any> selectMaxId(mapper: (maxId: Long?) -> T): Query<T> = Query(1115425869,
      arrayOf("filtered_tracking"), driver, "FilteredTrackingEntity.sq", "getMaxIdForFilteredTracking",
      "SELECT MAX(id) AS maxId FROM filtered_tracking") { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * With ids 1, 2, 5 and 9 stored, fetchBatch(2, 2) returns rows 5 and 9. Passing the last
   * returned id as the next lower bound pages forward. Every column read uses !!, so a NULL in any
   * column throws.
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
  ): FetchFilteredTrackingBatchQuery<T> = FetchFilteredTrackingBatchQuery(id, `id_`) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * Here id is only the LIMIT value: with ids 1, 2, 5 and 9 stored, getLastEntries(2) yields 9 and
   * then 5.
   */
  public fun <T : Any> getLastEntries(`id`: Long, mapper: (
    id: Long,
    trackId: Long,
    dataHash: String,
    b: String,
    rid: String
  ) -> T): GetLastFilteredTrackingQuery<T> = GetLastFilteredTrackingQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * execute rebinds the stored id and id_ on every run, so a rerun triggered by a listener sees
   * the rows as they are now.
   */
  public inner class FetchFilteredTrackingBatchQuery<out T : Any>(
   val id: Long,
   val `id_`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("filtered_tracking", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("filtered_tracking", listener = listener)
    }

    override fun <R> execute(
        mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-982787757, """
    |SELECT filtered_tracking.id, filtered_tracking.trackId, filtered_tracking.dataHash, filtered_tracking.b, filtered_tracking.rid FROM filtered_tracking
    |WHERE id > ?
    |ORDER BY id ASC
    |LIMIT ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, id)
      bindLong(1, `id_`)
    }

    override fun toString(): String = "FilteredTrackingEntity.sq:fetchFilteredTrackingBatch"
  }

  public inner class GetLastFilteredTrackingQuery<out T : Any>(
  public val `id`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("filtered_tracking", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("filtered_tracking", listener = listener)
    }

    override fun <R> execute(
        mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(701849845, """
    |SELECT filtered_tracking.id, filtered_tracking.trackId, filtered_tracking.dataHash, filtered_tracking.b, filtered_tracking.rid FROM filtered_tracking
    |ORDER BY id DESC
    |LIMIT ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "FilteredTrackingEntity.sq:getLastXFilteredTrackingEntries"
  }
}
