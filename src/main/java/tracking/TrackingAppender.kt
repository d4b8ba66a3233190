/*
 * Writes a list of tracking entries into one of two database tables, chosen by the SessionConfig
 * value, in transactions of up to 150 rows, then removes the persisted count from the front of a
 * shared in-memory buffer. Row ids continue from a counter held on the repository, which is first
 * seeded from the table's highest id when it still reads -1. The per-row helpers advance that
 * counter before each insert, so the counter minus its starting value, kept in savedCount, gives
 * how many ids this run assigned. Failures are logged and reported, never rethrown to the caller.
 */
package tracking

import app.utils.CruxLogger
import app.database.TrackingDatabase
import category.ErrorCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.math.min
import errors.ErrorReporter
import tracking.TrackingEntry

/**
 * savedCount is a shared mutable int that append sets to the starting index, so code holding the
 * same reference can read where this run began; dataArray is the buffer trimmed after the inserts,
 * while data is what gets written.
 */
class TrackingAppender(
    private val database: TrackingDatabase,
    private val tableType: SessionConfig,
    private val state: TrackingRepository,
    private val data: List<TrackingEntry>,
    private val dataArray: MutableList<TrackingEntry>,
    private val savedCount: Ref.IntRef
) {
    private companion object {
        /**
         * Rows per transaction, so 320 entries become batches of 150, 150 and 20.
         */
        private const val BATCH_SIZE = 150
        /**
         * Divisor for trackId, so id 10003 yields trackId 3 and ids wrap back to 0 every 10000
         * rows.
         */
        private const val MODULO_CONSTANT = 10000
    }
    
    /**
     * Must run inside a coroutine; the whole body is wrapped so any exception, including one from
     * the max-id lookup or the buffer trim, ends in a log and report.
     */
    suspend fun append() {
        try {
            withContext(trackingDispatcher) {
                when (tableType) {
                    SessionConfig.TRACKING_DATA -> {
                        // -1 marks an unseeded counter, so the first run starts from the highest
                        // id already stored and later runs reuse the in-memory value.
                        if (state.lastSavedTrackingIndex == -1) {
                            state.lastSavedTrackingIndex = state.getMaxIdForTrackingData()
                        }
                        
                        // Taken after seeding and before any insert, so it is the baseline the
                        // removal count below is measured from.
                        savedCount.element = state.lastSavedTrackingIndex
                        CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb Inside TableType.TRACKING_DATA : savedCount => ${savedCount.element} : lastSavedTrackingIndex => ${state.lastSavedTrackingIndex} : data.size => ${data.size}")
                        
                        val chunkedData = data.chunked(BATCH_SIZE)
                        
                        for (chunk in chunkedData) {
                            // A failed batch is logged and reported, its ids are handed back, and
                            // it and the later batches stay in the buffer for the next run.
                            val indexBeforeBatch = state.lastSavedTrackingIndex
                            try {
                                // Each batch is its own transaction, so batches committed before a
                                // failing one stay written even though the loop stops there.
                                database.trackingDataQueries.transaction {
                                    appendTrackingEntries(chunk)
                                }
                            } catch (e: Exception) {
                                // Without this reset the ids advanced inside the failed batch
                                // would count as saved and those entries would be dropped from the
                                // buffer.
                                state.lastSavedTrackingIndex = indexBeforeBatch
                                CruxLogger.error("crux.track.TrackingRepository", "Transaction failed for batch: ${e}")
                                ErrorReporter.report(ErrorCategory.TRACKING, e)
                                break
                            }
                        }
                        
                        // Drop the entries that were persisted in this run from the in-memory buffer
                        withContext(Dispatchers.Main) {
                            // Worked example: start 100, 300 entries; the first batch moves the
                            // index to 250, the second fails and is reset to 250, so 150 items are
                            // cleared; the cap keeps subList within the buffer's bounds.
                            val itemRemoval = min(state.lastSavedTrackingIndex - savedCount.element, dataArray.size)
                            // Zero or a negative difference leaves the buffer untouched.
                            if (itemRemoval > 0) {
                                dataArray.subList(0, itemRemoval).clear()
                            }
                        }
                    }
                    
                    // Same flow as the tracking branch, but against the filtered table and its own
                    // counter, so the two id sequences advance independently.
                    SessionConfig.TR_FILTER -> {
                        if (state.lastSavedFilteredTrackingIndex == -1) {
                            state.lastSavedFilteredTrackingIndex = state.getMaxIdForFilteredTracking()
                        }
                        
                        savedCount.element = state.lastSavedFilteredTrackingIndex
                        CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb Inside TableType.TR_FILTER : savedCount => ${savedCount.element} : lastSavedFilteredTrackingIndex => ${state.lastSavedFilteredTrackingIndex} : data.size => ${data.size}")
                        
                        val chunkedData = data.chunked(BATCH_SIZE)
                        
                        for (chunk in chunkedData) {
                            val indexBeforeBatch = state.lastSavedFilteredTrackingIndex
                            try {
                                database.filteredTrackingQueries.transaction {
                                    appendFilteredEntries(chunk)
                                }
                            } catch (e: Exception) {
                                state.lastSavedFilteredTrackingIndex = indexBeforeBatch
                                CruxLogger.error("crux.track.TrackingRepository", "Transaction failed for filtered batch: ${e}")
                                ErrorReporter.report(ErrorCategory.TRACKING, e)
                                break
                            }
                        }
                        
                        // Drop the entries that were persisted in this run from the in-memory buffer
                        withContext(Dispatchers.Main) {
                            // Same count as above, taken from the filtered counter and its
                            // baseline.
                            val itemRemoval = min(state.lastSavedFilteredTrackingIndex - savedCount.element, dataArray.size)
                            if (itemRemoval > 0) {
                                dataArray.subList(0, itemRemoval).clear()
                            }
                        }
                    }
                }
                
                CruxLogger.debug("crux.track.TrackingRepository", "appendTrackingDataToDb  Ended : tableType => $tableType : dataArray.size => ${dataArray.size} : lastSavedTrackingIndex => ${state.lastSavedTrackingIndex} : savedCount => ${savedCount.element}")
            }
        } catch (e: Exception) {
            CruxLogger.error("crux.track.TrackingRepository", "Exception when Appending Tracking Data to DB. ${e}")
            ErrorReporter.report(ErrorCategory.TRACKING, e)
        }
    }
    
    /**
     * Runs inside the caller's transaction; a failing row is caught here, so it does not roll back
     * the batch or stop the remaining rows.
     */
    private fun appendTrackingEntries(entries: List<TrackingEntry>) {
        entries.forEach { entry ->
            try {
                // Incremented before the insert, so the id is consumed even when serialization or
                // the insert throws, and the next row takes the following id.
                state.lastSavedTrackingIndex += 1
                val serializedTrackingData = entry.serialize(entry.requestId)
                database.trackingDataQueries.insertTrackingRow(
                    id = state.lastSavedTrackingIndex.toLong(),
                    trackId = (state.lastSavedTrackingIndex % MODULO_CONSTANT).toLong(),
                    dataHash = serializedTrackingData,
                    b = entry.trackingData,
                    rid = entry.requestId
                )
            } catch (e: Exception) {
                CruxLogger.error("crux.track.TrackingRepository", "Error processing single tracking entry: ${e}")
                ErrorReporter.report(ErrorCategory.TRACKING, e)
            }
        }
    }
    
    /**
     * Mirror of appendTrackingEntries for the filtered table, advancing
     * lastSavedFilteredTrackingIndex one step per entry in the same way.
     */
    private fun appendFilteredEntries(entries: List<TrackingEntry>) {
        entries.forEach { entry ->
            try {
                // Pre-increment means the first row after seeding from max id N gets id N + 1.
                state.lastSavedFilteredTrackingIndex += 1
                val serializedFilteredTrackingData = entry.serialize(entry.requestId)
                database.filteredTrackingQueries.insertTrackingRow(
                    id = state.lastSavedFilteredTrackingIndex.toLong(),
                    trackId = (state.lastSavedFilteredTrackingIndex % MODULO_CONSTANT).toLong(),
                    dataHash = serializedFilteredTrackingData,
                    b = entry.trackingData,
                    rid = entry.requestId
                )
            } catch (e: Exception) {
                CruxLogger.error("crux.track.TrackingRepository", "Error processing single filtered tracking entry: ${e}")
                ErrorReporter.report(ErrorCategory.TRACKING, e)
            }
        }
    }
}
