package tracking

import crux.GameBridge
import app.database.TrackingDatabase
import errors.reportException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import app.utils.CruxLogger

/**
 * Fetches a batch of pending tracking rows of the given table type from local storage
 * and hands it to the batch callback.
 */
class ServerSyncJob(
    private val database: TrackingDatabase,
    private val tableType: SessionConfig,
    private val repository: TrackingRepository,
    private val batchCallback: (List<TrackingEntity>, SessionConfig) -> Unit
) {

    /**
     * Any exception other than cancellation from the fetch or the callback is logged and reported
     * here and never rethrown, so the caller cannot tell a failed run from an empty one.
     */
    suspend fun run() {
        try {
            withContext(UpdateSession.dispatcher) {
                BatchFetchBlock(database, tableType, repository, batchCallback).run()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CruxLogger.error(
                "crux.track.TrackingRepository",
                "Exception when getTrackingDataForServerSync. $e"
            )
            GameBridge.reportException(e)
        }
    }

    /**
     * Selects the rows of the requested table type, starting after the last synced index,
     * and passes a non-empty batch to the callback.
     */
    
    class BatchFetchBlock(
        private val database: TrackingDatabase,
        private val tableType: SessionConfig,
        private val repository: TrackingRepository,
        private val batchCallback: (List<TrackingEntity>, SessionConfig) -> Unit
    ) {

        fun run() {
            val batch = when (tableType) {
                SessionConfig.TRACKING_DATA -> {
                    // -1 means the last synced index is not loaded yet. It is read once from
                    // metadata row 1 and then cached on the repository.
                    if (repository.lastSyncedTrackingIndex == -1) {
                        // The index comes from the repository's own database. If that database is
                        // null or has no row, the index stays -1 and the lookup is tried again on
                        // the next run.
                        val index = repository.database?.trackingMetadataQueries
                            ?.let { queries ->
                                //the last synced index is only loaded while it is still unknown (-1).
                                queries.queryLastSyncedIndex(1L).executeAsOneOrNull()
                                    ?.toInt()
                            } ?: -1

                        repository.lastSyncedTrackingIndex = index
                    }
                    CruxLogger.debug(
                        "crux.track.TrackingRepository",
                        "TrackingEntityABHI getTrackingDataForServerSync 1: lastSyncedTrackingIndex => ${repository.lastSyncedTrackingIndex}"
                    )
                    // Rows are read from this job's database, with 500 passed as the batch size
                    // and the cached index as the starting point.
                    database.trackingDataQueries.fetchBatch(
                        repository.lastSyncedTrackingIndex.toLong(),
                        500,
                        ::createTrackingEntity
                    ).executeAsList()
                }

                SessionConfig.TR_FILTER -> {
                    if (repository.lastSyncedFilteredIndex == -1) {
                        val index = repository.database?.trackingMetadataQueries?.let { queries ->
                            //the last synced index is only loaded while it is still unknown (-1).
                            queries.queryLastSyncedFilteredIndex(1L).executeAsOneOrNull()
                                ?.toInt()
                        } ?: -1

                        repository.lastSyncedFilteredIndex = index
                    }
                    // Same steps as TRACKING_DATA, but with the filtered index, table and row
                    // factory.
                    database.filteredTrackingQueries.fetchBatch(
                        repository.lastSyncedFilteredIndex.toLong(),
                        500,
                        ::createTrackingEntityV2
                    ).executeAsList()
                }
            }
            CruxLogger.debug(
                "crux.track.TrackingRepository",
                "TrackingEntityABHI getTrackingDataForServerSync 2: batch.size => ${batch.size} : table type : $tableType"
            )
            // The callback only ever gets a batch with at least one row.
            if (batch.isNotEmpty()) {
                batchCallback.invoke(batch, tableType)
            }
        }

        companion object {
            private fun createTrackingEntity(
                id: Long,
                timestamp: Long,
                dataHash: String,
                value: String,
                refId: String
            ): TrackingEntity {
                return TrackingEntity(
                    id = id,
                    trackId = timestamp,
                    dataHash = dataHash,
                    b = value,
                    rid = refId
                )
            }

            /**
             * Builds the same entity as createTrackingEntity, so rows from both tables reach the
             * callback with one shape.
             */
            private fun createTrackingEntityV2(
                id: Long,
                timestamp: Long,
                dataHash: String,
                value: String,
                refId: String
            ): TrackingEntity {
                return TrackingEntity(
                    id = id,
                    trackId = timestamp,
                    dataHash = dataHash,
                    b = value,
                    rid = refId
                )
            }
        }
    }
}
