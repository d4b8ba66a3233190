/*
 * Turns loosely typed string maps from callers into tracking entries for one TrackingManager, and
 * serializes pending and stored tracking into one sanitized string. Each TrackBridge builds its
 * own TrackingManager from the GDPR flag. Every method reads or changes that one instance's state,
 * such as pendingTracks, pendingCount, lastSentTime and the filtration settings. syncTracking
 * decides whether to send, using the tracker's timestamps and a counter of deferred calls.
 * trackEntries passes each map through trackEntry and then calls save once.
 */
package track.bridge

import app.core.TimeUtils
import app.utils.CruxLogger
import app.utils.LogWriter
import app.utils.NetworkStatus
import errors.ErrorLogger
import errors.ErrorReporter
import kotlinx.coroutines.runBlocking
import reporting.ReportLevel
import tracking.SyncHolder
import tracking.TrackingEntry
import tracking.TrackingManager
import tracking.TrackingRequest

class TrackBridge constructor(isGDPR: Boolean) {
    /**
     * The only TrackingManager this bridge uses; all counters and sync timestamps below live on
     * it.
     */
    private var tracker = TrackingManager(isGDPR)

    private val logTag: String = "crux.track.TrackBridge"

    /**
     * Builds up to 500 serialized records: first the in-memory pending tracks in list order, then
     * queried data for the remaining slots. Example: with 120 pending and filtration on, nMissing
     * is 380, halved to 190, and each of the two queries is asked for 190. With filtration off,
     * all 380 go to init data. If an exception occurs, whatever was already appended is returned
     * without the sanitizing step.
     */
    fun getLastNTrackingStr(refId: String): String {
        CruxLogger.debug(logTag, "$logTag.getLastNTrackingStr : refId => $refId")
        var out: String
        out = ""

        try {
            val sizePending = tracker.pendingTracks.size
            val sizeLimit = 500
            var i = 0
            val n = sizePending.coerceAtMost(sizeLimit)

            while (i < n) {
                val obj = tracker.pendingTracks[i]
                // Pending entries with an empty requestId are serialized under the caller's refId
                // instead.
                val r1 = if (obj.requestId == "") refId else obj.requestId
                out += "${obj.serialize(r1)}"
                i++
            }

            // Uses the full pending size, so with 500 or more pending tracks this is zero or
            // negative and no queries run. An odd value halves by integer division, for example
            // 381 becomes 190.
            var nMissing = sizeLimit - tracker.pendingTracks.size

            if (nMissing > 0) {
                if (tracker.filtrationActive) {
                    nMissing /= 2
                    runBlocking {
                        out += tracker.getFilteredTrackingForN(nMissing, refId)
                    }
                }
                runBlocking {
                    out += tracker.getFilteredInitDataForN(nMissing, refId)
                }
            }

            // Sanitize
            val regex = Regex("[^a-zA-Z0-9_:@#^.~]")
            // Replaces each character outside letters, digits and _:@#^.~ with "-", one for one,
            // so the length does not change.
            out = regex.replace(out, "-")
        } catch (e: Exception) {
            ErrorLogger.logException("Exception when getLastNTrackingStr from DB. ", e, tracker.logTag)
            ErrorReporter.report(ReportLevel.ERROR, e)
        }

        return out
    }

    /**
     * Forwards forceSave to the tracker; trackEntries passes its sync flag here.
     */
    fun save(forceSave: Boolean = false) {
        tracker.updateTrackingMetadata(forceSave)
    }

    /**
     * Copies twelve fixed keys, using "" for missing or null values, and adds adv_id and idfa only
     * when they are non-null. It sends a sync request only when ps_id is neither empty nor
     * "undefined". A null or empty map returns before logging anything beyond the debug line.
     */
    fun sendUpdateToDauMapping(tracking: Map<String?, String?>?) {
        CruxLogger.debug(logTag, "$logTag.sendUpdateToDauMapping : tracking => $tracking")

        if (tracking.isNullOrEmpty()) {
            return
        }

        val trackingDataMap = HashMap<String, String>()
        trackingDataMap["gid"] = tracking["gid"] ?: ""
        trackingDataMap["cli"] = tracking["cli"] ?: ""
        trackingDataMap["ps_id"] = tracking["ps_id"] ?: ""
        trackingDataMap["tracking_id"] = tracking["tracking_id"] ?: ""
        trackingDataMap["gpsid"] = tracking["gpsid"] ?: ""
        trackingDataMap["sync_id"] = tracking["sync_id"] ?: ""
        trackingDataMap["xpromo_id"] = tracking["xpromo_id"] ?: ""
        trackingDataMap["adid"] = tracking["adid"] ?: ""
        trackingDataMap["device_id"] = tracking["device_id"] ?: ""
        trackingDataMap["fbbid"] = tracking["fbbid"] ?: ""
        trackingDataMap["appleid"] = tracking["appleid"] ?: ""
        trackingDataMap["firebase_app_ins_id"] = tracking["firebase_app_ins_id"] ?: ""
        tracking["adv_id"]?.let {
            trackingDataMap["adv_id"] = it
        }
        tracking["idfa"]?.let {
            trackingDataMap["idfa"] = it
        }

        // A missing ps_id was stored as "" above, so it fails this check and takes the info-log
        // branch.
        if (trackingDataMap["ps_id"] != "" && trackingDataMap["ps_id"] != "undefined") {
            try {
                val request = TrackingRequest()
                request.endpoint = "https://track.analytics.example/tracking/pipeline"
                request.action = "sync"
                request.category = "dau_mapping"
                request.secureParams = HashMap<String, Any?>(trackingDataMap)
                request.requestType = 3
                request.sendRequest()
            } catch (e: Exception) {
                LogWriter.printLog(6, "${tracker.hashCode()} : Exception in sendUpdateToDauMapping : $e", e, tracker.logTag)
            }
        } else {
            CruxLogger.info(tracker.logTag, "${tracker.hashCode()} : sendUpdateToDauMapping Not Sending due to empty psId")
        }
    }

    /**
     * Throttles syncs. localRecentSync is true when lastSync and localLastSync are both within 20
     * timestamp units of now and localLastSync is not in the future. typ is true when there was no
     * recent local sync and the last send is more than 20 units old. Example: pendingCount 0, no
     * ack or force, last send 5 units ago. The first two calls defer and raise the count to 1 and
     * then 2, and the third call syncs.
     */
    fun syncTracking(sendAck: Boolean, forced: Boolean, refId: String, psId: String) {
        CruxLogger.debug(logTag, "$logTag.syncTracking : fromServerAck => $sendAck : force => $forced : refId => $refId : psId => $psId")
        var sync = false

        val onlineStatus = NetworkStatus.isNetworkAvailable()
        val validValues = (refId != "") && onlineStatus

        // Without a refId or network, the call is deferred but still adds to pendingCount. A later
        // valid call can therefore reach the threshold of 2 sooner. forced skips this check even
        // when offline.
        if (!validValues && !forced) {
            tracker.pendingCount += 1
            CruxLogger.info(tracker.logTag, "${tracker.hashCode()} :Not syncing due to values refId isOnline : $refId $onlineStatus")
            return
        }

        val currentTime = TimeUtils.getCurrentTimestamp()
        val syncDiffThreshold = 20L
        var localRecentSync = (currentTime - tracker.lastSync <= syncDiffThreshold) &&
                (currentTime - tracker.localLastSync <= syncDiffThreshold) &&
                (tracker.localLastSync <= currentTime)

        val typ =  (!localRecentSync && (currentTime - tracker.lastSentTime > syncDiffThreshold))

        if (typ || sendAck || forced || (tracker.pendingCount >= 2)) {
            sync = true
        }

        CruxLogger.info(tracker.logTag,"syncPendingTracking : ")

        if (sync) {
            // The counter is reset and lastSentTime is set before sending, so calls within the
            // next 20 units are throttled by typ.
            tracker.updateTrackingMetadata(false)
            tracker.pendingCount = 0
            tracker.lastSentTime = currentTime
            SyncHolder.trackingSyncer.value.sendTracking(refId, psId, forced)
        } else {
            tracker.pendingCount += 1
        }
    }

    /**
     * count goes up after each trackEntry returns, including for empty maps that trackEntry
     * ignores. If one entry throws, the rest are skipped, count stops there, and save(sync) still
     * runs.
     */
    fun trackEntries(entries: List<Map<String?, String?>>?, sync: Boolean = false): Int {
        var count = 0

        if (!entries.isNullOrEmpty()) {
            try {
                for (entry: Map<String?, String?> in entries) {
                    trackEntry(entry)
                    count += 1
                }
            }
            catch (e: Exception) {
                ErrorLogger.logException("Exception in crux.track.TrackBridge.trackEntries : ", e, logTag)
                ErrorReporter.report(ReportLevel.ERROR, e)
            }

            save(sync)
        }

        return count
    }

    fun trackEntry(eventEntry: Map<String?, String?>?) {
        if (eventEntry.isNullOrEmpty()) {
            return
        }

        // Stays 0 when "cc" is missing or does not parse as a Long.
        var count: Long = 0
        var timestamp = 0

        try {
            (eventEntry["cc"])?.let {
                it.toLongOrNull()?.let {
                    count = it
                }
            }

            (eventEntry["t"])?.let {
                    it.toIntOrNull()?.let {
                        timestamp = it
                    }
                }
        }
        catch (e: Exception) {
            ErrorLogger.logException("Exception in crux.track.TrackBridge.trackEntry : ", e, logTag)
        }

        try {
            // Entries with no non-empty "k" are dropped; trackEntryImmediate has no such check.
            if (eventEntry["k"].isNullOrEmpty()) {
                return
            }

            // The first nine fields go through TrackingManager.sanitize, while "b" and "rid" are
            // passed as given.
            val newTrackingObj = TrackingEntry(
                TrackingManager.sanitize(eventEntry["k"] ?: ""),
                TrackingManager.sanitize(eventEntry["p"] ?: ""),
                TrackingManager.sanitize(eventEntry["c"] ?: ""),
                TrackingManager.sanitize(eventEntry["o"] ?: ""),
                TrackingManager.sanitize(eventEntry["f"] ?: ""),
                TrackingManager.sanitize(eventEntry["g"] ?: ""),
                TrackingManager.sanitize(eventEntry["s"] ?: ""),
                TrackingManager.sanitize(eventEntry["co"] ?: ""),
                TrackingManager.sanitize(eventEntry["oppId"] ?: ""),
                count,
                eventEntry["b"] ?: "",
                eventEntry["rid"] ?: ""
            )
            tracker.trackCounter(newTrackingObj)
        }
        catch (e: Exception) {
            ErrorLogger.logException("Exception while creating trackingObj in crux.track.TrackBridge.trackEntry  : ", e, logTag)
        }
    }


    /**
     * Parses the map the same way as trackEntry, but also sends entries with an empty "k". It
     * passes refId and psId taken from the map to trackCounterImmediateInternal.
     */
    fun trackEntryImmediate(eventEntry: Map<String?, String?>?) {
        if (eventEntry.isNullOrEmpty()) {
            return
        }

        var count: Long = 0
        var timestamp = 0

        try {
            eventEntry["cc"]?.let {
                it.toLongOrNull()?.let {
                    count = it
                }
            }

            eventEntry["t"]?.let {
                it.toIntOrNull()?.let {
                    timestamp = it
                }
            }
        }
        catch (e: Exception) {
            ErrorLogger.logException("Exception in crux.track.TrackBridge.trackEntryImmediate : ", e, logTag)
        }

        try {
            val newTrackingObj = TrackingEntry(
                TrackingManager.sanitize(eventEntry["k"] ?: ""),
                TrackingManager.sanitize(eventEntry["p"] ?: ""),
                TrackingManager.sanitize(eventEntry["c"] ?: ""),
                TrackingManager.sanitize(eventEntry["o"] ?: ""),
                TrackingManager.sanitize(eventEntry["f"] ?: ""),
                TrackingManager.sanitize(eventEntry["g"] ?: ""),
                TrackingManager.sanitize(eventEntry["s"] ?: ""),
                TrackingManager.sanitize(eventEntry["co"] ?: ""),
                TrackingManager.sanitize(eventEntry["oppId"] ?: ""),
                count,
                eventEntry["b"] ?: "",
                eventEntry["rid"] ?: ""
            )
            // A missing or null key gives "" in both branches.
            val refId = if (eventEntry["refId"] != null) eventEntry["refId"] ?: "" else ""
            val psId = if (eventEntry["psId"] != null) eventEntry["psId"] ?: "" else ""
            tracker.trackCounterImmediateInternal(newTrackingObj, refId, psId)

        }
        catch (e: Exception) {
            ErrorLogger.logException("Exception while creating trackingObj in crux.track.TrackBridge.trackEntryImmediate : ", e, logTag)
        }
    }

    /**
     * Acts only when filtration is active and initialized. The country is assigned only when it
     * differs, but fireTrackingForTids("daily") runs on every qualifying call, even when the
     * country is unchanged.
     */
    fun updateCountry(country: String) {
        if (tracker.filtrationActive && tracker.trFiltration.initialized) {
            if (tracker.trFiltration.country != country) {
                tracker.trFiltration.country = country
            }
            tracker.trFiltration.fireTrackingForTids("daily")
        }
    }
}
