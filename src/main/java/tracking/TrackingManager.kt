/*
 * Counts tracking entries into in-memory pending and filtered lists, writes them and the index
 * counters to a local repository at a throttled rate, reads stored rows back as colon-joined
 * strings for server sync, and deletes rows once a sync response reports how many were saved. When
 * filtration is enabled, a TrackingFiltration decides for each entry whether it is dropped, routed
 * to the filtered list with a trafficVersion tag, or counted normally. Immediate tracking is sent
 * at once when a refId and network are present, deduplicated by its sanitized serialized form, and
 * is requeued into the lists if the request's error callback fires. Construction must initialize
 * the database before the repository exists, and it loads stored metadata only when the database
 * already exists.
 */
package tracking

import android.util.Log
import crux.BridgeConfig
import crux.GameBridge
import tracking.TrackingEntry
import kotlin.jvm.internal.Ref
import app.database.DatabaseFactory
import errors.ErrorLogger
import errors.report
import kotlinx.serialization.json.Json
import app.network.BaseWebResponse
import app.core.TimeUtils
import app.utils.CruxLogger
import app.utils.DeviceIdProvider
import app.utils.LogWriter
import app.utils.NetworkStatus

class TrackingManager(val filtrationEnabled: Boolean) {
    /**
     * Persisted with the metadata; a stored zero is replaced by a random value in 1..100000 when
     * metadata is loaded.
     */
    var origin = 0
    /**
     * Incremented modulo 10000, so 9999 wraps to 0; filteredIndex follows the same rule for
     * filtered entries.
     */
    var trackIndex = 0
    var filteredIndex = 0
    /**
     * Timestamp of the last write made by updateTrackingMetadata, which compares against it to
     * throttle writes.
     */
    var lastUpdateTime = 0L
    var lastSync = 0L
    var localLastSync = 0L
    var buildNumber = ""
    var refId = ""
    var trackId = ""
    var pendingCount = 0
    var lastSentTime = 0L
    /**
     * Assigned only when filtrationEnabled is true, and reading it otherwise throws, so every use
     * sits behind a filtrationEnabled or filtrationActive check.
     */
    lateinit var trFiltration: TrackingFiltration
    val filtrationActive: Boolean
    val logTag = "crux.track"
    val pendingTracks = ArrayList<TrackingEntry>()
    val filteredTracks = ArrayList<TrackingEntry>()
    /**
     * Keys are sanitized serialized entries; a present key means trackCounterImmediateInternal
     * already tried to send that entry during this instance's lifetime.
     */
    val sentHashes = HashMap<String, Boolean>()
    val repository: TrackingRepository

    /**
     * Order matters: launchIfNewFlow may call loadTrackingFromDb, which needs the repository,
     * which in turn needs the database initialized first.
     */
    init {
        DatabaseFactory.initDatabase()
        repository = TrackingRepository()
        launchIfNewFlow()
        filtrationActive = filtrationEnabled
        if(filtrationEnabled) trFiltration = TrackingFiltration()
        // Only the first constructed manager is registered; later instances leave the companion's
        // instance unchanged.
        if(instance == null) instance = this
    }

    
    /**
     * Four cases when filtration is on: filter and sync flags both set means tag and count as
     * filtered; filter alone means the entry is dropped; sync alone or neither means it is counted
     * as a normal entry; filtration off always counts it as normal.
     */
    fun trackCounter(tracking: TrackingEntry) {
        if (filtrationEnabled) {
            val tid = trFiltration.getTIDForTracking(tracking)
            val shouldFilter = trFiltration.isFilterFlagged(tid)
            val shouldSync = trFiltration.isSyncFlagged(tid)
            if (shouldFilter && shouldSync) {
                // For example tid 7 with version 3 gives "7_3"; if trIdInfoMap has no entry for
                // the tid the suffix is -1, giving "7_-1".
                tracking.trafficVersion = "${tid}_${trFiltration.trIdInfoMap[tid]?.version ?: -1}"
                filteredIndex = (filteredIndex + 1) % 10000
            } else {
                if (shouldFilter) return
                trackIndex = (trackIndex + 1) % 10000
            }
            if (shouldFilter) {
                filteredTracks.add(tracking)
                // The flush is requested when the filtered list reaches 101 entries, but
                // updateTrackingMetadata may still skip it because of its time gate, so the list
                // can grow past 100.
                if (filteredTracks.size > 100) updateTrackingMetadata(false)
                return
            }
        } else trackIndex = (trackIndex + 1) % 10000
        pendingTracks.add(tracking)
        // Either list above 100 requests a flush, so a large filtered list also triggers writes
        // from the normal path.
        if (pendingTracks.size > 100 || filteredTracks.size > 100) updateTrackingMetadata(false)
    }

    fun updateTrackingMetadata(forceWrite: Boolean = false) {
        val timestamp = TimeUtils.getCurrentTimestamp()
        // Writes happen at most once per gap of more than 15 TimeUtils.getCurrentTimestamp() units.
        // forceWrite bypasses this gate.
        if (timestamp - lastUpdateTime > 15 || forceWrite) {
            if (pendingTracks.isNotEmpty()) repository.appendTrackingDataToDb(pendingTracks, SessionConfig.TRACKING_DATA)
            if (filtrationActive && filteredTracks.isNotEmpty()) repository.appendTrackingDataToDb(filteredTracks, SessionConfig.TR_FILTER)
            // Metadata is written on every passing write, even when both lists are empty.
            repository.updateTrackingMetadataToDb(lastSync, localLastSync, origin, trackIndex, filteredIndex)
            // Moved forward only when a write happens; for example with lastUpdateTime 100, a call
            // at 110 does nothing and a call at 116 writes.
            lastUpdateTime = timestamp
        }
    }

    fun loadTrackingFromDb() {
        try {
            // The repository reports the stored values through this callback, and
            // setOriginMetadata applies them to the fields.
            repository.fetchTrackingMetadata { newLastSync, newLocalLastSync, newOrigin, newTrackIndex, newFilteredIndex ->
                setOriginMetadata(newLastSync, newLocalLastSync, newOrigin, newTrackIndex, newFilteredIndex)
            }
        } catch (e: Exception) {
            // On failure the error is logged and reported, and the fields keep their current
            // values.
            ErrorLogger.log("Exception when loading Tracking Data from DB. ", e, logTag = logTag)
            GameBridge.report(e)
        }
    }

    fun launchIfNewFlow() {
        CruxLogger.info("crux.track", "Track.Should Launch New Flow ${DatabaseFactory.databaseExists}")
        // Without an existing database nothing is loaded, so origin stays 0 and the counters stay
        // at their initial values.
        if (DatabaseFactory.databaseExists) loadTrackingFromDb()
    }

    private fun setOriginMetadata(
        newLastSync: Long, newLocalLastSync: Long, newOrigin: Int,
        newTrackIndex: Int, newFilteredIndex: Int
    ) {
        lastSync = newLastSync
        localLastSync = newLocalLastSync
        // Zero counts as not set, so a fresh origin is drawn at random and logged.
        origin = newOrigin.takeIf { it != 0 } ?: (1..100000).random().also {
            CruxLogger.info(logTag, "${hashCode()} : Creating new origin: $it")
        }
        // A stored zero keeps the in-memory counter instead of overwriting it.
        trackIndex = newTrackIndex.takeIf { it != 0 } ?: trackIndex
        filteredIndex = newFilteredIndex.takeIf { it != 0 } ?: filteredIndex
    }

    /**
     * Non-sync actions are ignored. A non-numeric savedCount or trackId throws
     * NumberFormatException, which trackCounterRespHandler catches. A missing lastSync resets
     * lastSync to 0.
     */
    fun handleSyncResponse(action: String, success: Boolean, data: Map<String, Any?>) {
        if (action != "sync") return
        var savedCount = (data["savedCount"] as? String)?.toInt() ?: 0
        localLastSync = TimeUtils.getCurrentTimestamp()
        lastSync = (data["lastSync"] as? String)?.toLongOrNull() ?: 0L
        val lastSavedIndex = if (data.containsKey("trackId")) (data["trackId"] as? String)?.toInt() ?: 0 else 0
        // On failure exactly one row is deleted; for example success with savedCount "40" deletes
        // 40 rows, failure deletes 1.
        savedCount = if (success) savedCount else 1
        CruxLogger.debug(
            logTag, "respHandler 1: savedCount => $savedCount : success => $success : lastSavedIndex => $lastSavedIndex : lastSync => $lastSync : localLastSync => $localLastSync"
        )
        repository.deleteTrackingDataFromDb(savedCount, SessionConfig.TRACKING_DATA)
    }

    /**
     * Fills in a missing refId from sessionId and a missing build number ("" or "0") from the
     * bridge by rewriting the colon-separated row. It returns the row unchanged when nothing is
     * missing, returns the raw row if the bridge call throws, and returns "" when the row cannot
     * be rewritten.
     */
    fun adjustTrackingData(
        refId: String, buildNum: String, data: String, trackId: String,
        sessionId: String, index: Int
    ): String {
        var currRefId = refId
        var currBuildNum = buildNum

        var refIdMissing = false
        var buildNumMissing = false

        try {
            if (currRefId == "") {
                currRefId = sessionId  // fallback if refId is empty
                refIdMissing = true
            }
            if (currBuildNum == "0" || currBuildNum == "") {
                currBuildNum = GameBridge.instance.bridgeSpecific.getBuildNumber()
                buildNumMissing = true
            }
        } catch (e: Exception) {
            return data
        }
        val adjusted = if (refIdMissing || buildNumMissing) {
            try {
                // field 0 holds the refId and field 8 the build number
                val splitData = data.split(":").toMutableList()
                // The row needs at least 11 fields for index 8 to exist; a shorter row yields "",
                // which getTrackingData then skips.
                if (splitData.size > 10 && currBuildNum != "" && currRefId != "") {
                    if (refIdMissing) splitData[0] = currRefId
                    if (buildNumMissing) splitData[8] = currBuildNum
                    splitData.joinToString(":")
                } else ""
            } catch (e: Exception) {
                ""
            }
        } else data
        // Only the first row of each batch records refId, build number and trackId on the manager.
        if (index == 0) {
            try {
                this.refId = currRefId
                this.buildNumber = currBuildNum
                this.trackId = trackId
            } catch (e: Exception) {
            }
        }
        return adjusted
    }

    /**
     * dataType 0 reads the main table and 1 reads the filtered table; any other value returns "".
     * Rows are concatenated with no separator between them.
     */
    suspend fun getTrackingData(dataType: Int, sessId: String): String {
        var trackingData2: String = ""
        if (dataType == 0) {
            repository.getTrackingDataForServerSync(SessionConfig.TRACKING_DATA) { batch, _ ->
                batch.forEachIndexed { index, data ->
                    val adjustedTrackingData = adjustTrackingData(
                        data.rid, data.b, data.dataHash,
                        data.trackId.toString(), sessId, index
                    )
                    // Rows that adjustTrackingData could not rewrite come back empty and are left
                    // out.
                    if (adjustedTrackingData.isNotEmpty() || adjustedTrackingData != "") {
                        trackingData2 += adjustedTrackingData
                    }
                }
            }
        } else if (dataType == 1) {
            repository.getTrackingDataForServerSync(SessionConfig.TR_FILTER) { batch, _ ->
                batch.forEachIndexed { index, data ->
                    val adjustedTrackingData = adjustTrackingData(
                        data.rid, data.b, data.dataHash,
                        data.trackId.toString(), sessId, index
                    )
                    if (adjustedTrackingData.isNotEmpty() || adjustedTrackingData != "") {
                        trackingData2 += adjustedTrackingData
                    }
                }
            }
        }
        return trackingData2
    }

    /**
     * Handles the sync response for the filtered table: the reported savedCount is deleted on
     * success and one row on failure. Parse errors and a non-numeric savedCount are caught and
     * logged.
     */
    fun trFilterRespHandler(response: String) {
        try {
            val json = Json { ignoreUnknownKeys = true }
            val baseResponse = json.decodeFromString<BaseWebResponse>(response)
            val success = baseResponse.success
            val action = baseResponse.action
            val data = baseResponse.data
            CruxLogger.info("crux.tracking_filtration","trFilterRespHandler success, action, data :  $success, $action, $data")
            if(action == "sync") {
                val savedCount = (data["savedCount"] as? String)?.toInt() ?: 0
                repository.deleteTrackingDataFromDb(if (success) savedCount else 1, SessionConfig.TR_FILTER)
            }
        } catch (e: Exception) {
            ErrorLogger.log("Error in trFilterRespHandler : ", e, logTag = "crux.tracking_filtration")
        }
    }

    /**
     * Decodes the response, ignoring unknown keys, and passes the sync result to
     * handleSyncResponse; any decoding or parsing error is only logged.
     */
    fun trackCounterRespHandler(response: String, metaData: Map<String, Any>) {
        try {
            val json = Json { ignoreUnknownKeys = true }
            val baseResponse = json.decodeFromString<BaseWebResponse>(response)
            CruxLogger.info(logTag, "${hashCode()} : trackCounterRespHandler success, action, data :  $response")
            val success = baseResponse.success
            val action = baseResponse.action
            val data = baseResponse.data
            CruxLogger.info(logTag, "${hashCode()} : trackCounterRespHandler success, action, data :  $success, $action, $data")
            handleSyncResponse(action, success, data)
        } catch (e: Exception) {
            CruxLogger.error(
                msg = "${hashCode()} : Error in trackCounterRespHandler : $e"
            )
        }
    }

    /**
     * Error callback for immediate requests: it parses the "tr" string under "d" back into an
     * entry and queues it for the next sync. The entry goes to the filtered list only when showEnd
     * is set and filtration is active. The index counters are not changed.
     */
    fun trackCounterImmediateErrorRespHandler(trMap: HashMap<String, Any?>, showEnd: Boolean = false) {
        CruxLogger.info(logTag, "${hashCode()} : trackCounterImmediateRespHandler trMap :  $trMap,")
        try {
            val data = trMap["d"] as? Map<*, *>
            val tr = data?.get("tr")
            val trObj = TrackingEntry.ExperimentRecordParser.parse(tr as? String)
            if (trObj != null) {
                CruxLogger.info(
                    logTag,
                    "${hashCode()} : Adding trackImmediate type tracking into track's array to get synced in next sync cycle to prevent tracking loss :${trObj.serialize(trObj.requestId)}"
                )
                val tracks = if (showEnd && filtrationActive) filteredTracks else pendingTracks
                tracks.add(trObj)
            }
        } catch (e: Exception) {
            CruxLogger.error(
                logTag,
                "${hashCode()} : Error in trackImmediateErrorRespHandler: $e"
            )
        }
    }

    fun trackCounterImmediateInternal(tr: TrackingEntry, refId: String, psId: String) {

        val network = NetworkStatus.isNetworkAvailable()

        // With no refId or no network, the entry is queued instead of sent, and the index counters
        // are left unchanged.
        if (refId == "" || !network) {
            CruxLogger.info(
                logTag,
                "${hashCode()} : Not Sending due to empty refId. tracking tr : $tr"
            )
            var shouldFilter = false
            if (filtrationActive) {
                val tid = trFiltration.getTIDForTracking(tr)
                val isFiltered = trFiltration.isFilterFlagged(tid)
                val shouldSync = trFiltration.isSyncFlagged(tid)
                // Routing to the filtered list needs both flags; any other outcome queues the
                // entry as a normal pending one.
                shouldFilter = isFiltered && shouldSync
                if (shouldFilter) tr.trafficVersion = "${tid}_${trFiltration.trIdInfoMap[tid]?.version ?: -1}"
            }
            val serialized = tr.serialize(tr.requestId)
            CruxLogger.info(
                logTag,
                "${hashCode()} : Adding trackImmediate type tracking into track's array to get synced in next sync cycle to prevent tracking loss :${serialized}"
            )
            val tracks = if (shouldFilter && filtrationActive) filteredTracks else pendingTracks
            tracks.add(tr)
            return
        }
        try {
            // The build number fills trackingData when it is "" or "0", the same rule
            // adjustTrackingData uses for stored rows.
            if (tr.trackingData == "0" || tr.trackingData == "") tr.trackingData = GameBridge.instance.bridgeSpecific.getBuildNumber()
            var shouldFilter = false
            if (filtrationActive) {
                val tid = trFiltration.getTIDForTracking(tr)
                shouldFilter = trFiltration.isFilterFlagged(tid)
                val shouldSync = trFiltration.isSyncFlagged(tid)
                if (shouldFilter && shouldSync) {
                    tr.trafficVersion = "${tid}_${trFiltration.trIdInfoMap[tid]?.version ?: -1}"
                    filteredIndex = (filteredIndex + 1) % 10000
                } else if (shouldFilter) return
                else trackIndex = (trackIndex + 1) % 10000
            } else trackIndex = (trackIndex + 1) % 10000
            val serialized = tr.serialize(tr.requestId)
            // Every character outside letters, digits and _:@#^.~ becomes "-", so "a b/c" becomes
            // "a-b-c"; the result is both the dedup key and the sent "tr" value.
            val tracking = serialized.regexSanitize()

            if (tracking !in sentHashes) {
                // The key is recorded before sending, so a later retry of the same entry through
                // this method is treated as a duplicate even if the request fails; recovery then
                // depends on the error callback requeuing it.
                sentHashes[tracking] = true

            } else {
                CruxLogger.info(
                    logTag, "${hashCode()} : Not Sending duplicate tracking:$serialized"
                )
                return
            }
            val trackingRequest = TrackingRequest()
            trackingRequest.action = "sync"
            trackingRequest.category = "track"
            trackingRequest.endpoint = "https://track.gamestudio.example/tracking/rest"
            trackingRequest.secureParams = hashMapOf<String, Any?>().apply {
                // Falls back to the refId argument when the entry has no requestId of its own.
                this["rid"] = tr.requestId.takeIf { it != "" } ?: refId
                this["gps"] = psId
                this["gid"] = GameBridge.instance.gameId
                this["cli"] = GameBridge.instance.cli
                this["or"] = "0"
                this["b"] = tr.trackingData
                this["tr"] = tracking
                this["tid"] = "1"
                this["cc_tz"] = TimeUtils.getClientTimeZoneOffset().toString()
                // The device id is attached only in staging builds.
                if (BridgeConfig.isStaging) this["di"] = DeviceIdProvider.androidId()
            }
            // Filtered entries use a different endpoint, and their error callback requeues them
            // into the filtered list.
            if (shouldFilter) {
                trackingRequest.endpoint = "https://track.gamestudio.example/tracking/neglected_tracking"
                trackingRequest.prepareCallback = { trackCounterImmediateErrorRespHandler(it, true) }
            } else trackingRequest.prepareCallback = { trackCounterImmediateErrorRespHandler(it) }

            trackingRequest.sendRequest()

        } catch (e: Exception) {
            LogWriter.printLog(
                Log.ERROR,
                "${hashCode()} : Exception in trackCounterImmediateInternal : $e",
                throwable = e,
                customTag = logTag
            )
            GameBridge.report(e)
        }
    }

    /** The stored tracking rows of the filtered table, newest first, for getLastNTrackingStr. */
    suspend fun getFilteredTrackingForN(n: Int, refId: String): String {
        // The job writes its result into this holder; if it writes nothing, the empty string is
        // returned.
        val out = Ref.ObjectRef<String>().apply { element = "" }
        TrFilterJob(this, Ref.IntRef().apply { element = n }, refId, out).run()
        return out.element
    }

    /** The stored tracking rows of the main table, newest first, for getLastNTrackingStr. */
    suspend fun getFilteredInitDataForN(n: Int, refId: String): String {
        val out = Ref.ObjectRef<String>().apply { element = "" }
        // Same pattern as getFilteredTrackingForN, with n passed in a mutable int holder.
        TrackingDataFilterJob(this, Ref.IntRef().apply { element = n }, refId, out).run()
        return out.element
    }

    companion object {
        /**
         * Exposed as a plain static field to Java callers.
         */
        @JvmField
        var instance: TrackingManager? = null
        private fun String.regexSanitize(): String = replace("[^a-zA-Z0-9_:@#^.~]".toRegex(), "-")

        /**
         * Colons become "-" and newlines are removed, so a value cannot add fields to the
         * colon-separated rows that adjustTrackingData splits; for example "a:b\n" becomes "a-b".
         */
        @JvmStatic
        fun sanitize(field: String): String = field.replace(":", "-").replace("\n", "")
    }
}
