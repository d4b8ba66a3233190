/*
 * Stores tracking rows in two tables of a TrackingDatabase, chosen by SessionConfig as
 * TRACKING_DATA or TR_FILTER, and tracks how far each table has been synced to a server. New rows
 * go to TrackingAppender on a background coroutine, and unsynced batches are read by
 * ServerSyncJob. deleteTrackingDataFromDb removes synced rows and advances the synced index, which
 * is kept in metadata row 1. The two lastSynced indices are shared by all methods, where -1 means
 * "not loaded yet" and prompts a read from metadata. Database work runs inside
 * UpdateSession.dispatcher, and every method stops early when the database is null.
 */
package tracking

import crux.GameBridge
import app.database.DatabaseFactory
import app.database.TrackingDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import errors.ErrorReporter
import kotlin.jvm.internal.Ref
import app.utils.CruxLogger

class TrackingRepository {

    /**
     * Taken once from DatabaseFactory at construction and may be null, so each method reads it
     * into a local and returns, or yields -1, when it is missing.
     */
    val database: TrackingDatabase?
    private var trackingMaxId: Int = -1
    private var filteredMaxId: Int = -1
    /**
     * Position of the last synced row in the tracking table. It is loaded lazily from metadata row
     * 1 and advanced by savedCount on each delete.
     */
    var lastSyncedTrackingIndex: Int = -1
    var lastSyncedFilteredIndex: Int = -1
    var lastSavedTrackingIndex: Int = -1
    var lastSavedFilteredTrackingIndex: Int = -1

    init {
        this.database = createDatabase()
    }

    /**
     * The callback runs only for a non-empty batch. A null database, an empty table or a failed
     * query all end without calling it, and exceptions are reported rather than rethrown.
     */
    suspend fun getLastXTracking(x: Int, type: SessionConfig, completion: (List<TrackingEntity>) -> Unit) {
        val count = x
        val tableType = type
        val block = completion
        val db = database
        if (db == null) {
            CruxLogger.debug("crux.track.TrackingRepository", "TrackingEntityJDOE updateTrackingMetadata Return : database is null")
            return
        }
        CruxLogger.debug("crux.track.TrackingRepository", "TrackingEntityJDOE getLastXTracking count : $count : table type : $tableType")
        withContext(Dispatchers.IO) {
            try {
                // The query runs on UpdateSession.dispatcher, the same context the other methods
                // use for database work.
                withContext(UpdateSession.dispatcher) {
                    // This when is used as an expression with no else, so these two branches cover
                    // every SessionConfig value.
                    val batch = when (tableType) {
                        // The row mapper builds each TrackingEntity from the five selected
                        // columns.
                        SessionConfig.TRACKING_DATA -> db.trackingDataQueries.getLastEntries(count.toLong(), ::toTrackingRecord).executeAsList()
                        SessionConfig.TR_FILTER -> db.filteredTrackingQueries.getLastEntries(count.toLong(), ::toFilteredTrackingRecord).executeAsList()
                    }
                    CruxLogger.debug("crux.track.TrackingRepository", "TrackingEntityJDOE getLastXTracking count : $count : batch.size ${batch.size} : table type : $tableType")
                    if (batch.isNotEmpty()) {
                        block(batch)
                    }
                }
            } catch (e: Exception) {
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    /**
     * Returns as soon as the write is launched, so callers cannot tell whether it succeeded.
     */
    fun appendTrackingDataToDb(dataArray: ArrayList<TrackingEntry>, tableType: SessionConfig) {

        // An empty list returns before any coroutine is launched.
        if (dataArray.isEmpty()) {
            CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb Return : dataArray.isEmpty() => ${dataArray.isEmpty()}")
            return
        }

        val db = database
        if (db == null) {
            CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb Return : database is null")
            return
        }

        // The rows are written on the tracking thread; TrackingAppender then drops what it stored
        // from dataArray.
        val data = dataArray.toList()
        // Each call gets its own IntRef counter and runs in a new scope that nothing waits for or
        // cancels. Because data was copied first, entries added to dataArray after this point are
        // not written by this call.
        CoroutineScope(Dispatchers.IO).launch {
            TrackingAppender(db, tableType, this@TrackingRepository, data, dataArray, Ref.IntRef()).append()
        }
    }

    /**
     * Writes the tracker's state to metadata row 1, with the synced indices this repository holds.
     */
    fun updateTrackingMetadataToDb(lastSync: Long, localLastSync: Long, origin: Int, trackIndex: Int, filteredIndex: Int) {
        // Both cached indices that are still -1 are read from row 1 first. Without this, a fresh
        // repository would replace the stored values with -1. For example, if the cache is -1 and
        // the row holds 40, then 40 is read and written back. If the row does not exist, the value
        // stays -1.
        val db = database ?: return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withContext(UpdateSession.dispatcher) {
                    if (lastSyncedTrackingIndex == -1) {
                        lastSyncedTrackingIndex = db.trackingMetadataQueries.queryLastSyncedIndex(1).executeAsOneOrNull()?.toInt() ?: -1
                    }
                    if (lastSyncedFilteredIndex == -1) {
                        lastSyncedFilteredIndex = db.trackingMetadataQueries.queryLastSyncedFilteredIndex(1).executeAsOneOrNull()?.toInt() ?: -1
                    }
                    // Always uses id 1, so metadata stays in a single row that is replaced on each
                    // call.
                    db.trackingMetadataQueries.insertOrReplaceTrackingMetadata(
                        1, lastSync, localLastSync, origin.toLong(), trackIndex.toLong(), filteredIndex.toLong(),
                        lastSyncedTrackingIndex.toLong(), lastSyncedFilteredIndex.toLong()
                    )
                }
            } catch (e: Exception) {
                CruxLogger.error("crux.track.TrackingRepository", "Exception when updateTrackingMetadataToDb. $e")
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    /**
     * Hands the next batch of unsynced rows of tableType (at most 500) to callback.
     */
    suspend fun getTrackingDataForServerSync(tableType: SessionConfig, callback: (List<TrackingEntity>, SessionConfig) -> Unit) {
        // With no database, the callback is never invoked.
        val db = database ?: return
        ServerSyncJob(db, tableType, this, callback).run()
    }

    /**
     * Called after a sync with the number of rows the server accepted. A zero count returns
     * without touching the database.
     */
    fun deleteTrackingDataFromDb(savedCount: Int, tableType: SessionConfig) {
        if (savedCount == 0) {
            CruxLogger.debug("crux.track.TrackingRepository", "deleteTrackingDataFromDb Return : savedCount => $savedCount")
            return
        }

        val db = database
        if (db == null) {
            CruxLogger.debug("crux.track.TrackingRepository", "deleteTrackingDataFromDb Return : database is null")
            return
        }

        CoroutineScope(Dispatchers.Default).launch {
            try {
                withContext(UpdateSession.dispatcher) {
                    when (tableType) {

                        SessionConfig.TRACKING_DATA -> {
                            // Loads the stored index on first use so deleteBatch starts from the
                            // persisted position and not from -1.
                            if (lastSyncedTrackingIndex == -1) {
                                lastSyncedTrackingIndex = database?.trackingMetadataQueries?.queryLastSyncedIndex(1)?.executeAsOneOrNull()?.toInt() ?: -1
                            }

                            CruxLogger.debug("crux.track.TrackingRepository",
                                "deleteTrackingDataFromDb 1: lastSyncedTrackingIndex => $lastSyncedTrackingIndex : savedCount => $savedCount")

                            // The cached index is advanced only after the batch delete. If
                            // deleteBatch throws, the index is neither moved nor persisted. For
                            // example, an index of 40 with savedCount 10 becomes 50.
                            db.trackingDataQueries.deleteBatch(lastSyncedTrackingIndex.toLong(), savedCount.toLong())
                            lastSyncedTrackingIndex += savedCount

                            CruxLogger.debug("crux.track.TrackingRepository",
                                "deleteTrackingDataFromDb 2: lastSyncedTrackingIndex => $lastSyncedTrackingIndex : savedCount => $savedCount")

                            // The sum lands on -1 only when savedCount equals minus one minus the
                            // old index, so this check almost always passes.
                            if (lastSyncedTrackingIndex != -1) {
                                CruxLogger.debug("crux.track.TrackingRepository",
                                    "deleteTrackingDataFromDb 3: lastSyncedTrackingIndex => $lastSyncedTrackingIndex : getMaxIdForTrackingData => ${getMaxIdForTrackingData()}")
                                // Once the table has no rows left, both values reset to -1, and -1
                                // is what gets persisted. The next sync then starts without a
                                // leftover offset.
                                if (getMaxIdForTrackingData() == -1) {
                                    trackingMaxId = -1
                                    lastSyncedTrackingIndex = -1
                                }
                                db.trackingMetadataQueries.updateLastSyncedIndex(lastSyncedTrackingIndex.toLong())
                            }
                        }

                        // Follows the same load, delete, advance and reset steps as the tracking
                        // branch, but against the filtered table and its own index.
                        SessionConfig.TR_FILTER -> {
                            if (lastSyncedFilteredIndex == -1) {
                                lastSyncedFilteredIndex = database?.trackingMetadataQueries?.queryLastSyncedFilteredIndex(1)?.executeAsOneOrNull()?.toInt() ?: -1
                            }
                            db.filteredTrackingQueries.deleteBatch(lastSyncedFilteredIndex.toLong(), savedCount.toLong())
                            lastSyncedFilteredIndex += savedCount
                            if (lastSyncedFilteredIndex != -1) {
                                if (getMaxIdForFilteredTracking() == -1) {
                                    filteredMaxId = -1
                                    lastSyncedFilteredIndex = -1
                                }
                                db.trackingMetadataQueries.updateLastSyncedFilteredIndex(lastSyncedFilteredIndex.toLong())
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                CruxLogger.error("crux.track.TrackingRepository", "Exception when deleteTrackingDataFromDb to DB. $e")
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    /**
     * Passes the metadata values to the callback on a background coroutine and refreshes both
     * cached synced indices from the same query.
     */
    fun fetchTrackingMetadata(processTrackingMetadata: (Long, Long, Int, Int, Int) -> Unit) {
        // Perform database operations on a background thread
        val db = database
        if (db == null) {
            CruxLogger.debug("crux.track.TrackingRepository", "fetchTrackingMetadata Return :database is null")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                withContext(UpdateSession.dispatcher) {
                    var tempTrackingIndex = -1
                    var tempFilteredTrackingIndex = -1
                    // The first column is ignored. The callback runs once for each metadata row,
                    // and each row overwrites the temporaries, so the last row's synced indices
                    // win.
                    db.trackingMetadataQueries.queryTrackingMetadata { _, appendCount, deletedCount, lastTrackingId, lastFilteredTrackingId, id, lastSyncedIndex, lastSyncedFilteredIndex ->
                        processTrackingMetadata(appendCount, deletedCount, lastTrackingId.toInt(), lastFilteredTrackingId.toInt(), id.toInt())
                        tempTrackingIndex = lastSyncedIndex.toInt()
                        tempFilteredTrackingIndex = lastSyncedFilteredIndex.toInt()
                    }.executeAsList()

                    // Assigned after the query completes. If no metadata row exists, both caches
                    // become -1, which causes later methods to query metadata again.
                    lastSyncedTrackingIndex = tempTrackingIndex
                    lastSyncedFilteredIndex = tempFilteredTrackingIndex
                }
            } catch (e: Exception) {
                CruxLogger.error("crux.track.TrackingRepository", "Exception when fetchTrackingMetadata from DB. $e")
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    /**
     * Both mappers build the same TrackingEntity, so rows from either table have one type for
     * callers.
     */
    private fun toTrackingRecord(id: Long, timestamp: Long, checksum: String, data: String, encryptedData: String): TrackingEntity {
        return TrackingEntity(id, timestamp, checksum, data, encryptedData)
    }

    private fun toFilteredTrackingRecord(id: Long, timestamp: Long, checksum: String, data: String, encryptedData: String): TrackingEntity {
        return TrackingEntity(id, timestamp, checksum, data, encryptedData)
    }

    /**
     * Can yield null, which turns every repository method into a no-op.
     */
    private fun createDatabase(): TrackingDatabase? {
        return DatabaseFactory.database
    }

    /**
     * Returns -1 for an empty filtered table or a missing database. It runs synchronously on the
     * caller's thread, which during a delete is UpdateSession.dispatcher.
     */
    fun getMaxIdForFilteredTracking(): Int {
        val maxId: Long? = database?.filteredTrackingQueries?.selectMaxId()?.executeAsOneOrNull()?.maxId
        CruxLogger.debug("crux.track.TrackingRepository", "getMaxIdForFilteredTracking : maxId => $maxId")
        return maxId?.toInt() ?: -1
    }

    /**
     * Returns -1 for an empty tracking table or a missing database. deleteTrackingDataFromDb uses
     * this to detect that every row has been removed.
     */
    fun getMaxIdForTrackingData(): Int {
        val maxId: Long? = database?.trackingDataQueries?.selectMaxId()?.executeAsOneOrNull()?.maxId
        CruxLogger.debug("crux.track.TrackingRepository", "getMaxIdForTrackingData : maxId => $maxId")
        return maxId?.toInt() ?: -1
    }
}
