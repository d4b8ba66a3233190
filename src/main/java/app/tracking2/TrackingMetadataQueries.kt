/*
 * Runs SQL against the tracking_meta table through a SqlDriver: one insert-or-replace of a full
 * eight-column row, two updates of a single synced index on the row with id 1, and three
 * observable queries that read that row back. Binder helpers fill statement parameters in column
 * order, mapper helpers turn cursor columns into values, and each query class registers its
 * listeners on tracking_meta. Every write ends with notifyQueries emitting tracking_meta, so
 * listeners of all three queries are told to re-run after any change.
 */
package app.tracking2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

class TrackingMetadataQueries(
    driver: SqlDriver
) : TransacterImpl(driver) {
    /**
     * Binds the new value at index 0 and the row id at index 1, matching the SET ? then WHERE id =
     * ? order in updateLastSyncedFilteredIndex.
     */
    fun bindFilteredIndexAndId(
        lastSyncedFilteredTrackingIndex: Long,
        id: Long,
        statement: SqlPreparedStatement
    ) {
        statement.bindLong(0, lastSyncedFilteredTrackingIndex)
        statement.bindLong(1, id)
    }

    /**
     * Uses the same layout as bindFilteredIndexAndId and serves updateLastSyncedIndex.
     */
    fun bindIndexAndId(
        lastSyncedTrackingIndex: Long,
        id: Long,
        statement: SqlPreparedStatement
    ) {
        statement.bindLong(0, lastSyncedTrackingIndex)
        statement.bindLong(1, id)
    }

    /**
     * Binds the eight values at indices 0 to 7 in the order of the INSERT column list; reordering
     * the parameters here or there writes values into the wrong columns.
     */
    fun bindTrackingMetadata(
        id: Long?,
        lastSync: Long,
        localLastSync: Long,
        origin: Long,
        trackingIndex: Long,
        trFilterExclIndex: Long,
        lastSyncedTrackingIndex: Long,
        lastSyncedFilteredTrackingIndex: Long,
        statement: SqlPreparedStatement
    ) {
        statement.bindLong(0, id)
        statement.bindLong(1, lastSync)
        statement.bindLong(2, localLastSync)
        statement.bindLong(3, origin)
        statement.bindLong(4, trackingIndex)
        statement.bindLong(5, trFilterExclIndex)
        statement.bindLong(6, lastSyncedTrackingIndex)
        statement.bindLong(7, lastSyncedFilteredTrackingIndex)
    }

    /**
     * Builds a row mapper that reads columns 0 to 7, in the SELECT order of TrackingMetadataQuery,
     * and passes them to mapper; a NULL in any column makes !! throw.
     */
    fun <T : Any> mapTrackingMetadata(
        mapper: (Long, Long, Long, Long, Long, Long, Long, Long) -> T
    ): (SqlCursor) -> T = { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!,
            cursor.getLong(3)!!,
            cursor.getLong(4)!!,
            cursor.getLong(5)!!,
            cursor.getLong(6)!!,
            cursor.getLong(7)!!
        )
    }

    /**
     * Reads the single selected column; a NULL value makes !! throw.
     */
    fun mapLastSyncedFilteredIndex(cursor: SqlCursor): Long = cursor.getLong(0)!!

    fun mapLastSyncedIndex(cursor: SqlCursor): Long = cursor.getLong(0)!!

    /**
     * Returns a query for the lastSyncedFilteredTrackingIndex of the row with the given id; no SQL
     * runs until the query is executed.
     */
    fun queryLastSyncedFilteredIndex(id: Long): Query<Long> = LastSyncedFilteredIndexQuery(id) { cursor ->
        mapLastSyncedFilteredIndex(cursor)
    }

    fun queryLastSyncedIndex(id: Long): Query<Long> = LastSyncedIndexQuery(id) { cursor ->
        mapLastSyncedIndex(cursor)
    }

    /**
     * mapTrackingMetadata(mapper) is built again for every row the cursor mapper is called on.
     */
    fun <T : Any> queryTrackingMetadata(
        mapper: (Long, Long, Long, Long, Long, Long, Long, Long) -> T
    ): Query<T> = TrackingMetadataQuery { cursor ->
        mapTrackingMetadata(mapper)(
            cursor
        )
    }

    fun insertOrReplaceTrackingMetadata(
        id: Long?,
        lastSync: Long,
        localLastSync: Long,
        origin: Long,
        trackingIndex: Long,
        trFilterExclIndex: Long,
        lastSyncedTrackingIndex: Long,
        lastSyncedFilteredTrackingIndex: Long,
    ) {
        // The same number is passed to notifyQueries below, pairing the write with its
        // notification; the eight placeholders match the count argument 8.
        driver.execute(-1183700102, """
        |INSERT OR REPLACE INTO tracking_meta (id, lastSync, localLastSync, origin, trackingIndex, trFilterExclIndex, lastSyncedTrackingIndex, lastSyncedFilteredTrackingIndex)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
            bindTrackingMetadata(id, lastSync, localLastSync, origin, trackingIndex, trFilterExclIndex, lastSyncedTrackingIndex, lastSyncedFilteredTrackingIndex, this)
        }
        // Runs after the write, so listeners registered on tracking_meta re-query only once the
        // new row is stored.
        notifyQueries(-1183700102, ::notifyTrackingMeta)
    }

    /**
     * Emits the one table name that every query class listens on; notifyTrackingMeta2 and
     * notifyTrackingMeta3 do the same for the two updates.
     */
    private fun notifyTrackingMeta(emit: (String) -> Unit) {
        emit("tracking_meta")
    }

    // Updates the row whose id is 1.
    fun updateLastSyncedIndex(lastSyncedTrackingIndex: Long) {
        // If no row has id 1, the UPDATE changes nothing and raises no error, but listeners are
        // still notified.
        driver.execute(-255738174, """
        |UPDATE tracking_meta
        |SET lastSyncedTrackingIndex = ?
        |WHERE id = ?
        """.trimMargin(), 2) {
            bindIndexAndId(lastSyncedTrackingIndex, 1L, this)
        }
        notifyQueries(-255738174, ::notifyTrackingMeta3)
    }

    private fun notifyTrackingMeta3(emit: (String) -> Unit) {
        emit("tracking_meta")
    }

    // Updates the row whose id is 1.
    fun updateLastSyncedFilteredIndex(lastSyncedFilteredTrackingIndex: Long) {
        // Works like updateLastSyncedIndex, but binds through bindFilteredIndexAndId and sets
        // lastSyncedFilteredTrackingIndex.
        driver.execute(640509803, """
        |UPDATE tracking_meta
        |SET lastSyncedFilteredTrackingIndex = ?
        |WHERE id = ?
        """.trimMargin(), 2) {
            bindFilteredIndexAndId(lastSyncedFilteredTrackingIndex, 1L, this)
        }
        notifyQueries(640509803, ::notifyTrackingMeta2)
    }

    private fun notifyTrackingMeta2(emit: (String) -> Unit) {
        emit("tracking_meta")
    }

    /**
     * Observable query for the full row; addListener and removeListener tie its listeners to the
     * tracking_meta table, so the notification from any write reaches them.
     */
    private inner class TrackingMetadataQuery<out T : Any>(
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        // Always reads the row whose id is 1.
        val id: Long = 1L

        override fun addListener(listener: Query.Listener) {
            driver.addListener("tracking_meta", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("tracking_meta", listener = listener)
        }

        /**
         * Binds id at index 0 for the single WHERE placeholder and hands the driver's cursor to
         * the given mapper.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(-696508029, """
        |SELECT tracking_meta.id, tracking_meta.lastSync, tracking_meta.localLastSync, tracking_meta.origin, tracking_meta.trackingIndex, tracking_meta.trFilterExclIndex, tracking_meta.lastSyncedTrackingIndex, tracking_meta.lastSyncedFilteredTrackingIndex FROM tracking_meta
        |WHERE id = ?
        """.trimMargin(), mapper, 1) {
            bindLong(0, id)
        }

        override fun toString(): String = "TrackingMetadataEntity.sq:getTrackingMetadata"
    }

    /**
     * Uses the same listener wiring as TrackingMetadataQuery but selects only
     * lastSyncedTrackingIndex for the given id, so mapLastSyncedIndex reads column 0.
     */
    private inner class LastSyncedIndexQuery<out T : Any>(
        val id: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("tracking_meta", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("tracking_meta", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(1730788822, """
        |SELECT lastSyncedTrackingIndex FROM tracking_meta
        |WHERE id = ?
        """.trimMargin(), mapper, 1) {
            bindLong(0, id)
        }

        override fun toString(): String = "TrackingMetadataEntity.sq:getLastSyncedTrackingIndexFromDb"
    }

    /**
     * Mirrors LastSyncedIndexQuery for lastSyncedFilteredTrackingIndex, mapped through
     * mapLastSyncedFilteredIndex.
     */
    private inner class LastSyncedFilteredIndexQuery<out T : Any>(
        val id: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("tracking_meta", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("tracking_meta", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(-791008449, """
        |SELECT lastSyncedFilteredTrackingIndex FROM tracking_meta
        |WHERE id = ?
        """.trimMargin(), mapper, 1) {
            bindLong(0, id)
        }

        override fun toString(): String = "TrackingMetadataEntity.sq:getLastSyncedFilteredTrackingIndexFromDb"
    }
}
