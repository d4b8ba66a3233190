/*
 * Wraps a RuntimeManager and drives it from bridge calls. initialiseModule reads two flags from
 * the config map, loads cached runtime data, decides from its age whether to download fresh
 * config, and marks the manager loaded. fetchNewRuntimeFile and retryLoadRuntimeOnBridge act on
 * the state this setup leaves, and getRawRuntimeString reads one dashboard value.
 */
package evtavio.runtime

import crux.BridgeConfig
import crux.GameBridge
import errors.CrashReporter
import app.callbacks.RuntimeCallbacks
import errors.ErrorReporter
import app.utils.CruxLogger
import runtime.RuntimeManager
import app.core.TimeUtils

class RuntimeBridge {
    var runtimeManagerObj: RuntimeManager = RuntimeManager()

    fun fetchNewRuntimeFile(lastUpdatedTimeOnBridge: Int) {
        runtimeManagerObj.apply {
            CruxLogger.debug(
                "crux.runtimes",
                "fetchNewRuntimeFile Started lastUpdatedTimeOnBridge: $lastUpdatedTimeOnBridge, lastRuntimeUpdateAt: $lastRuntimeUpdateAt",
                4,
            )
            // Only lowers the stored update time, so a bridge value older than the manager's pulls
            // the manager's timestamp back before the download runs.
            if (lastUpdatedTimeOnBridge < lastRuntimeUpdateAt)
                lastRuntimeUpdateAt = lastUpdatedTimeOnBridge
            downloadRuntimeConfig()
        }

    }

    /**
     * A missing key gives null, but a non-string value makes the cast throw.
     */
    fun getRawRuntimeString(key: String): String? = runtimeManagerObj.run {
        (runtimeMapDashboard[key] as String?)
    }

    fun initialiseCallbacks(cbs: RuntimeCallbacks) {
        runtimeManagerObj.bridgeCallbacks = cbs
    }

    fun initialiseModule(config: Map<String, Any?>, syncId: String) {
        runtimeManagerObj.apply {
            cliEnabled = config["shouldEnableClientLevelRuntimes"] as? Boolean ?: false
            updating = config["attemptSync"] as? Boolean ?: false

            // The cache key combines game id, environment and file name, so each game and
            // environment keeps its own cached copy.
            val key: String =
                "${GameBridge.instance.gameId}-${BridgeConfig.envString}-$fileName"
            var runtimeData = ""
            var lastReadTime = 0L
            try {
                runtimeData =
                    _fileManager.readStringOrDefault(key)
                lastReadTime = _fileManager.readLong(key)
            } catch (e: Exception) {
                ErrorReporter.report("Error while reading runtime data in load: ", e, "crux.runtimes", null, 4)
                CrashReporter.recordException(GameBridge, e)
                lastReadTime = 0L
            }
            if (runtimeData.isNotEmpty()) {
                localDataAvailable = true
                loadDataIntoRuntime(runtimeData, false)

                // Age in whole seconds, e.g. 700000 ms elapsed gives 700, which reaches the 600
                // limit. If only the timestamp read failed, lastReadTime is 0, so the age is huge
                // and a refresh follows.
                val diff = (TimeUtils.getCurrentTimestampMs() - lastReadTime) / 1000
                CruxLogger.debug(
                    "crux.runtimes",
                    "Duration Check For File load: $lastReadTime : ${TimeUtils.getCurrentTimestampMs()} : $diff : ${diff >= 10*60}",
                    4,
                )

                // Local data older than ten minutes must be refreshed from the server
                if (diff >= 10*60) {
                    runtimeReady = true
                }
            } else {
                runtimeReady = true
            }

            CruxLogger.debug(
                "crux.runtimes",
                "Can Call Fetch From Server load: $runtimeReady",
                4,
            )

            // A download also happens whenever attemptSync is false, however fresh the cached data
            // is.
            if (runtimeReady || !updating) {
                downloadRuntimeConfig()
            }
            loaded = true
        }

        CruxLogger.debug("crux.runtimes", "initialiseModule Done", 4)
    }

    fun retryLoadRuntimeOnBridge() {
        // Runs only after initialiseModule has set loaded.
        if (runtimeManagerObj.initialized && runtimeManagerObj.loaded)
            runtimeManagerObj.sendRuntimeMapToBridge()
    }


}
