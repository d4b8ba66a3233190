/*
 * Turns the two stored tracking payloads of a ref id into outgoing tracking requests and routes
 * each server reply back into the same TrackingManager. run handles slot 0 and then slot 1, cleans
 * each non-empty value and fills a TrackingRequest with identifiers from the manager and
 * GameBridge. It then attaches a response handler chosen by slot and sends the request. Slot 0
 * replies go to trackCounterRespHandler and slot 1 replies go to trFilterRespHandler.
 */
package tracking

import app.core.TimeUtils
import crux.BridgeConfig
import crux.GameBridge
import errors.ErrorLogger
import errors.reportException
import kotlinx.coroutines.CancellationException
import app.utils.CruxLogger
import app.utils.DeviceIdProvider
import tracking.TrackingManager as Track

/**
 * Reads the tracking data (index 0) and the tr_filter data (index 1) for the ref id and
 * sends each non-empty one as a [TrackingRequest].
 */
class ProcessTrackingJob(
    private val repository: Track,
    private val refId: String,
    private val syncType: String,
    private val category: String,
    private val psId: String
) {

    suspend fun run() {
        try {
            for (i in 0..1) {
                val trData = repository.getTrackingData(i, refId)
                if (trData == "" || trData.isEmpty()) {
                    continue
                }

                // Every character other than letters, digits and _ : @ # ^ . ~ becomes a dash, so
                // "ab c/1" is sent as "ab-c-1".
                val sanitizedData = Regex("[^a-zA-Z0-9_:@#^.~]").replace(trData, "-")

                val request = TrackingRequest()
                request.action = syncType
                request.category = category
                request.endpoint = "https://api.sample.example/tracking/rest"

                val secureParams = hashMapOf<String, Any?>()
                // rid comes from the manager's own refId; the constructor's refId only chooses
                // which data is read.
                secureParams["rid"] = repository.refId
                secureParams["gps"] = psId
                secureParams["gid"] = GameBridge.instance.gameId
                secureParams["cli"] = GameBridge.instance.cli
                secureParams["or"] = "0"
                secureParams["b"] = repository.buildNumber
                secureParams["tr"] = sanitizedData
                secureParams["tid"] = repository.trackId
                secureParams["cc_tz"] = TimeUtils.getClientTimeZoneOffset().toString()

                // The device id is sent only in staging builds.
                if (BridgeConfig.isStaging) {
                    secureParams["di"] = DeviceIdProvider.androidId()
                }

                request.secureParams = secureParams

                CruxLogger.debug(
                    repository.logTag,
                    "processTracking $sanitizedData"
                )

                // Slot 1 replaces the endpoint set above, so only slot 0 is sent to the rest
                // endpoint.
                if (i == 1) {
                    request.endpoint = "https://api.sample.example/tracking/neglected_tracking"
                    request.responseCallback = TrFilterResponseHandler(repository)
                } else {
                    request.responseCallback = TrackCounterResponseHandler(repository)
                }
                request.sendRequest()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being reported as
            // an error. Any other exception ends the loop, so a failure in slot 0 also skips slot
            // 1.
            throw e
        } catch (e: Exception) {
            ErrorLogger.logException(
                "Exception in crux.track.Track.processTracking : ", e, repository.logTag)
            GameBridge.reportException(e)
        }
    }

    /**
     * Passes the response of the neglected tracking request to [Track.trFilterRespHandler].
     */
    class TrFilterResponseHandler(private val repository: Track) : (String, Map<String, Any>) -> Unit {
        override operator fun invoke(response: String, metaData: Map<String, Any>) {
            repository.trFilterRespHandler(response)
        }
    }

    /**
     * Passes the response of the tracking request to [Track.trackCounterRespHandler].
     */
    class TrackCounterResponseHandler(private val repository: Track) : (String, Map<String, Any>) -> Unit {
        override operator fun invoke(response: String, metaData: Map<String, Any>) {
            repository.trackCounterRespHandler(response, metaData)
        }
    }
}
