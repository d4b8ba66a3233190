package tracking

import crux.GameBridge
import app.database.DatabaseFactory
import app.database.TrackingDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reporting.ErrorReporter
import app.utils.CruxLogger

class TrackingRepository {

    private val database: TrackingDatabase?
    private var trackingMaxId: Int = -1
    private var filteredMaxId: Int = -1
    private var lastSyncedTrackingIndex: Int = -1
    private var lastSyncedFilteredIndex: Int = -1

    init {
        this.database = createDatabase()
    }

    /**
     * Reads the newest count rows of the chosen table. Any query failure is reported and
     * swallowed, so the callback simply does not run.
     */
    private suspend fun getLastXTracking(count: Int, tableType: SessionConfig, block: (List<TrackingEntity>) -> Unit) {
        val db = database
        if (db == null) {
            CruxLogger.debug("crux.track.TrackingRepository", "TrackingEntityJDOE updateTrackingMetadata Return : database is null")
            return
        }
        CruxLogger.debug("crux.track.TrackingRepository", "TrackingEntityJDOE getLastXTracking count : $count : table type : $tableType")
        withContext(Dispatchers.IO) {
            try {
                // Queries run on UpdateSession.dispatcher, the same dispatcher used by the delete
                // and fetch paths.
                withContext(UpdateSession.dispatcher) {
                    val batch = when (tableType) {
                        SessionConfig.TRACKING -> db.trackingDataQueries.getLastEntries(count.toLong(), ::toTrackingRecord).executeAsList()
                        SessionConfig.FILTERED_TRACKING -> db.filteredTrackingQueries.getLastEntries(count.toLong(), ::toFilteredTrackingRecord).executeAsList()
                    }
                    CruxLogger.debug("crux.track.TrackingRepository", "TrackingEntityJDOE getLastXTracking count : $count : batch.size ${batch.size} : table type : $tableType")
                    if (batch.isNotEmpty()) {
                        // The callback runs only for a non-empty batch, which is why batch.last()
                        // is safe inside it.
                        block(batch)
                    }
                }
            } catch (e: Exception) {
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    fun appendTrackingDataToDb(dataArray: ArrayList<TrackingEntity>, tableType: SessionConfig) {

        // An empty list returns before any coroutine is launched, so no metadata is written.
        if (dataArray.isEmpty()) {
            CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb Return : dataArray.isEmpty() => ${dataArray.isEmpty()}")
            return
        }

        val db = database
        if (db == null) {
            CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb Return : database is null")
            return
        }

        val data = dataArray.toMutableList()
        var metadataFetchCount = 0

        CruxLogger.debug("crux.track.TrackingRepository",
            "appendTrackingDataToDb  Started : tableType => $tableType : dataArray.isEmpty() => ${dataArray.isEmpty()} : data.size => ${data.size}")

        // The inserts run on a background coroutine, so this returns before any row is written,
        // and dataArray is emptied later from another thread.
        CoroutineScope(Dispatchers.IO).launch {
            while (data.isNotEmpty()) {
                // The chunk spans all of data, so the finally block empties it and the loop ends
                // after one pass, whether the inserts succeed or fail.
                val chunkSize = data.size
                val chunk = data.subList(0, chunkSize)
                try {

                    // Metadata row 1 is written at most once per call, before this chunk is
                    // inserted, so it describes the rows already in the table. getLastXTracking
                    // skips the callback on an empty table, so then no metadata row is written
                    // here.
                    if (metadataFetchCount == 0) {
                        getLastXTracking(chunkSize, tableType) { batch ->
                            CruxLogger.debug("crux.track.TrackingRepository",
                                "TrackingEntityJDOE getLastXTracking count : $chunkSize : batch.size ${batch.size} : table type : $tableType")
                            db.trackingMetadataQueries.insertTrackingMetadata(
                                id = 1,
                                appendCount = chunkSize.toLong(),
                                deletedCount = 0,
                                lastTrackingId = batch.last().id.toLong(),
                                lastFilteredTrackingId = batch.last().id.toLong(),
                                lastSyncedIndex = 0,
                                lastSyncedFilteredIndex = 0
                            )
                            // Keep the cached indices in step with the zeros just stored, so the
                            // next delete starts from 0 rather than from an older cached value.
                            lastSyncedTrackingIndex = 0
                            lastSyncedFilteredIndex = 0
                        }
                        metadataFetchCount++
                    }

                    when (tableType) {
                        SessionConfig.TRACKING -> {
                            chunk.forEach { trackingEntity ->
                                CruxLogger.debug("crux.track.TrackingRepository",
                                    "trackingEntity : id => ${trackingEntity.id} : packetId => ${trackingEntity.packetId} : data => ${trackingEntity.data}")
                                db.trackingDataQueries.insertTrackingEntity(trackingEntity.packetId,
                                    trackingEntity.data,
                                    trackingEntity.checksum,
                                    trackingEntity.encryptedData,
                                    trackingEntity.compressionType)
                            }
                            CruxLogger.debug("crux.track.TrackingRepository",
                                "trackingEntity: Before chunk.isNotEmpty(),lastTrackingId => ${chunk.last().id}")
                            if (chunk.isNotEmpty()) {

                                // Records the chunk's last id and grows appendCount by the chunk
                                // size, e.g. 5 entities add 5.
                                db.trackingMetadataQueries.incrementAppendAndTrackingIds(
                                    lastTrackingId = chunk.last().id.toLong(),
                                    increment = chunkSize.toLong(),
                                )
                            }
                        }

                        SessionConfig.FILTERED_TRACKING -> {
                            chunk.forEach { trackingEntity ->
                                db.filteredTrackingQueries.insertFilteredTracking(data = trackingEntity.data,
                                    checksum = trackingEntity.checksum,
                                    encryptedData = trackingEntity.encryptedData,
                                    compressionType = trackingEntity.compressionType)
                            }
                            if (chunk.isNotEmpty()) {
                                db.trackingMetadataQueries.incrementAppendAndFilteredTrackingIds(
                                    lastFilteredTrackingId = chunk.last().id.toLong(),
                                    increment = chunkSize.toLong(),
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    CruxLogger.error("crux.track.TrackingRepository", "Exception when inserting to DB. $e")
                    ErrorReporter.report(GameBridge, e)
                    // The finally block still runs after break, so a failed chunk is dropped from
                    // both lists and is not retried.
                    break
                } finally {
                    // Remove processed elements
                    data.subList(0, chunk.size).clear()
                    // dataArray is the caller's list, so it shrinks here as a side effect, by the
                    // same count as data.
                    dataArray.subList(0, chunk.size)
                        .clear()// Also remove processed elements from original dataArray
                }

            }
        }
    }

    fun deleteTrackingDataFromDb(savedCount: Int, tableType: SessionConfig) {
        // A zero count returns early without launching a coroutine.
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

                        SessionConfig.TRACKING -> {
                            // -1 means the index has not been loaded yet. It is read from metadata
                            // row 1 and stays -1 if that row is absent.
                            if (lastSyncedTrackingIndex == -1) {
                                lastSyncedTrackingIndex = database?.trackingMetadataQueries?.queryLastSyncedIndex(1)?.executeAsOneOrNull()?.toInt() ?: -1
                            }

                            CruxLogger.debug("crux.track.TrackingRepository",
                                "deleteTrackingDataFromDb 1: lastSyncedTrackingIndex => $lastSyncedTrackingIndex : savedCount => $savedCount")

                            // Deletes savedCount rows starting at the synced index, then advances
                            // it, e.g. index 10 with 5 saved becomes 15.
                            db.trackingDataQueries.deleteBatch(lastSyncedTrackingIndex.toLong(), savedCount.toLong())
                            lastSyncedTrackingIndex += savedCount

                            CruxLogger.debug("crux.track.TrackingRepository",
                                "deleteTrackingDataFromDb 2: lastSyncedTrackingIndex => $lastSyncedTrackingIndex : savedCount => $savedCount")

                            if (lastSyncedTrackingIndex != -1) {
                                CruxLogger.debug("crux.track.TrackingRepository",
                                    "deleteTrackingDataFromDb 3: lastSyncedTrackingIndex => $lastSyncedTrackingIndex : getMaxIdForTrackingData => ${getMaxIdForTrackingData()}")
                                // When the table has no rows left, both the cache and the stored
                                // index go back to -1. The next delete will then reload the index
                                // from the metadata row.
                                if (getMaxIdForTrackingData() == -1) {
                                    trackingMaxId = -1
                                    lastSyncedTrackingIndex = -1
                                }
                                db.trackingMetadataQueries.updateLastSyncedIndex(lastSyncedTrackingIndex.toLong())
                            }
                        }

                        SessionConfig.FILTERED_TRACKING -> {
                            // As with tracking, -1 means not yet loaded from metadata row 1.
                            if (lastSyncedFilteredIndex == -1) {
                                lastSyncedFilteredIndex = database?.trackingMetadataQueries?.queryLastSyncedFilteredIndex(1)?.executeAsOneOrNull()?.toInt() ?: -1
                            }
                            db.filteredTrackingQueries.deleteBatch(lastSyncedFilteredIndex.toLong(), savedCount.toLong())
                            lastSyncedFilteredIndex += savedCount
                            if (lastSyncedFilteredIndex != -1) {
                                // An empty filtered table resets the cached max id and the stored
                                // synced index to -1.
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
     * The callback receives appendCount, deletedCount, lastTrackingId, lastFilteredTrackingId and
     * id. It is called once per metadata row on a background thread.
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
                    db.trackingMetadataQueries.queryTrackingMetadata { _, appendCount, deletedCount, lastTrackingId, lastFilteredTrackingId, id, lastSyncedIndex, lastSyncedFilteredIndex ->
                        processTrackingMetadata(appendCount, deletedCount, lastTrackingId.toInt(), lastFilteredTrackingId.toInt(), id.toInt())
                        tempTrackingIndex = lastSyncedIndex.toInt()
                        tempFilteredTrackingIndex = lastSyncedFilteredIndex.toInt()
                    }.executeAsList()

                    // The synced indices of the last row read win. With no rows, both cached
                    // indices become -1, so the next delete reloads them.
                    lastSyncedTrackingIndex = tempTrackingIndex
                    lastSyncedFilteredIndex = tempFilteredTrackingIndex
                }
            } catch (e: Exception) {
                CruxLogger.error("crux.track.TrackingRepository", "Exception when fetchTrackingMetadata from DB. $e")
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    private fun toTrackingRecord(id: Long, timestamp: Long, checksum: String, data: String, encryptedData: String): TrackingEntity {
        return TrackingEntity(id, timestamp, checksum, data, encryptedData)
    }

    private fun toFilteredTrackingRecord(id: Long, timestamp: Long, checksum: String, data: String, encryptedData: String): TrackingEntity {
        return TrackingEntity(id, timestamp, checksum, data, encryptedData)
    }

    private fun createDatabase(): TrackingDatabase? {
        return DatabaseFactory.database
    }

    /**
     * Returns -1 when the table is empty or the database is null; callers treat -1 as an empty
     * table.
     */
    private fun TrackingRepository.getMaxIdForFilteredTracking(): Int {
        val maxId: Long? = database?.filteredTrackingQueries?.selectMaxId()?.executeAsOneOrNull()?.MAX
        CruxLogger.debug("crux.track.TrackingRepository", "getMaxIdForFilteredTracking : maxId => $maxId")
        return maxId?.toInt() ?: -1
    }

    /**
     * Same contract as getMaxIdForFilteredTracking: -1 stands for no rows or no database.
     */
    private fun TrackingRepository.getMaxIdForTrackingData(): Int {
        val maxId: Long? = database?.trackingDataQueries?.selectMaxId()?.executeAsOneOrNull()?.MAX
        CruxLogger.debug("crux.track.TrackingRepository", "getMaxIdForTrackingData : maxId => $maxId")
        return maxId?.toInt() ?: -1
    }
}
