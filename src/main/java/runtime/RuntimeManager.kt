/*
 * Fetches a runtime config JSON for the current game and environment, merges its "r" entries into
 * an in-memory dashboard map, pushes that map to the registered bridge callbacks, and persists
 * applied downloads to a key-value store. downloadRuntimeConfig hands non-empty downloads to
 * loadDataIntoRuntime with fromDownload true; callers can also pass stored data with fromDownload
 * false, which always applies. Callback notifications run on the Main dispatcher, while file
 * writes run on the IO dispatcher, guarded by the saveInProgress flag. bridgeCallbacks must be set
 * before loading, or the map update is dropped with an error log.
 */
package runtime

import app.callbacks.RuntimeCallbacks
import app.core.CruxNativeResponse
import crux.BridgeConfig
import crux.GameBridge
import di.DependencyProvider
import download.Downloader
import app.files.KeyValueStore
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import errors.ErrorLogger
import errors.ErrorReporter
import app.utils.CruxLogger

class RuntimeManager {
    var initialized = false

    lateinit var _downloadManager: Downloader
    lateinit var _fileManager: KeyValueStore
    /**
     * Used both as the download target name and as the suffix of the stored key, which is prefixed
     * with the game id and environment.
     */
    val fileName = "PSRuntime.json"

    /**
     * When true, the download URL inserts the cli segment before "/current/config.json".
     */
    var cliEnabled = false

    var runtimeReady = false
    var updating = false
    var loaded = false

    /**
     * Entries are added or overwritten by each applied load and never removed here.
     */
    val runtimeMapDashboard: MutableMap<String, String> = mutableMapOf()
    val runtimeMapKey = "r"
    private val lastUpdateKey = "lru"
    var localDataAvailable = false
    /**
     * Set under synchronized(this) before the write coroutine starts and cleared inside it, so
     * only one write runs at a time; an applied download that arrives during a write is not
     * stored.
     */
    @Volatile
    private var saveInProgress = false

    init {
        if (!initialized) {
            _fileManager = DependencyProvider.getInstance(KeyValueStore::class)
            _downloadManager = DependencyProvider.getInstance(Downloader::class)
            initialized = true
        }
    }

    fun downloadRuntimeConfig() {
        var statusMap: MutableMap<String, String> = mutableMapOf()
        val cli = GameBridge.instance.cli
        // With cliEnabled and cli "x", the path ends in "runtimes/<short
        // name>/x/current/config.json"; otherwise "x/" is omitted.
        _downloadManager.download(
            BridgeConfig.MISC_WEB_SERVER_BASE + "configs/" + BridgeConfig.envString + "/runtimes/" + GameBridge.instance.bridgeSpecific.flutterGameShortName + if (cliEnabled) "/" + cli + "/current/config.json" else "/current/config.json",
            fileName,
            "PSRuntime",
            { i, http ->
                if (i.isNotEmpty()) {
                    loadDataIntoRuntime(i,true)
                } else {
                    CruxLogger.error("crux.runtimes", "error in downloading runtime data")
                }
            },
            statusMap
        )
    }

    /**
     * Highest timestamp seen from a "lastRuntimeUpdateAt" field, and the last applied "lu" value.
     */
    var lastRuntimeUpdateAt = 0

    var bridgeCallbacks: RuntimeCallbacks? = null

    fun loadDataIntoRuntime(data: String, fromDownload: Boolean) {
        CruxLogger.debug("crux.runtimes", "loadDataIntoRuntime Started: $data")

        // Expects a flat object of string values; malformed JSON or non-string values yield an
        // empty map, so a download then never applies, since "lu" becomes 0.
        val dataMap = try {
            Json {
                isLenient = true
                ignoreUnknownKeys = true
            }.decodeFromString<Map<String, String>>(data).toMutableMap()
        } catch (e: Exception) {
            ErrorLogger.log("Error while decoding runtime JSON into map in loadDataIntoRuntime: ", e, "crux.runtimes")
            ErrorReporter.report(GameBridge, e)
            mutableMapOf()
        }
        val dataTimestamp = dataMap["lastRuntimeUpdateAt"]?.toIntOrNull() ?: 0
        // A stored file with lastRuntimeUpdateAt 50 and a current value of 40 leaves 50.
        lastRuntimeUpdateAt = max(dataTimestamp, lastRuntimeUpdateAt)

        // TODO check if the lu < dataTimestamp then continue storing or skip
        val luDataTimestamp = dataMap["lu"]?.toIntOrNull() ?: 0
        // Downloads apply only when "lu" is strictly newer: lu 100 against 50 applies, while 50
        // against 50 skips. Local loads always apply and set the timestamp to "lu", even when it
        // is lower.
        val runtimeLoadedStatus = if (luDataTimestamp > lastRuntimeUpdateAt || !fromDownload) {
            if (dataMap.containsKey(runtimeMapKey)) {
                (dataMap[runtimeMapKey] as String).split(";").forEach {
                    val vals = it.split(",")
                    if (vals.size == 2) {
                        runtimeMapDashboard.put(vals[0], vals[1])
                    }
                }
            }
            lastRuntimeUpdateAt = luDataTimestamp
            sendRuntimeMapToBridge()
            true
        } else {
            false
        }

        CruxLogger.debug("crux.runtimes","loadDataIntoRuntime 2: lastRuntimeUpdateAt $lastRuntimeUpdateAt, runtimeMapDashboard: $runtimeMapDashboard")


        // Fires on every call, whether or not the data was applied.
        CoroutineScope(Dispatchers.Main).launch {
            bridgeCallbacks?.postRuntimeLoad(CruxNativeResponse(d = JsonObject(emptyMap())))
        }


        if (fromDownload && runtimeLoadedStatus) {
           // Test-and-set: reads the old flag and claims it in one locked step.
           val saveAlreadyRunning = synchronized(this) {
               saveInProgress.also { running -> if (!running) saveInProgress = true }
           }
           if (saveAlreadyRunning) {
                CruxLogger.debug("crux.runtimes", "storeDownloadedFile saveInProgress $saveInProgress")
            } else {
               try {

                   // Storing the merged timestamp lets a later local load of this file restore it.
                   dataMap.put("lastRuntimeUpdateAt", lastRuntimeUpdateAt.toString())
                   // the file is written on a background thread
                   CoroutineScope(Dispatchers.IO).launch {
                       try {
                           val fileContents = Json.encodeToString(dataMap)
                           _fileManager.writeString(
                               GameBridge.instance.gameId + "-" + BridgeConfig.envString + "-" + fileName,
                               fileContents
                           )
                           saveInProgress = false
                           localDataAvailable = true
                           CruxLogger.debug(
                               "crux.runtimes",
                               "storeDownloadedFile Done localDataAvailable $localDataAvailable : saveInProgress $saveInProgress"
                           )
                       } catch (e: Exception) {
                           ErrorLogger.log(
                               "Exception when writing Runtime in file in coroutine. ",
                               e,
                               "crux.runtimes"
                           )
                           ErrorReporter.report(GameBridge, e)
                           saveInProgress = false
                       }

                       // Runs after the write succeeds or fails; localDataAvailable stays false if
                       // no write has succeeded.
                       saveLocalDataState()
                   }
               } catch (e: Exception) {
                   ErrorLogger.log("Exception when writing Runtime in file. ", e, "crux.runtimes")
                   ErrorReporter.report(GameBridge, e)
                   saveInProgress = false
                   saveLocalDataState()
               }
           }
        } else {
            // Skipped downloads and local loads only report the current state, without writing.
            saveLocalDataState()
        }
    }

    /**
     * Posts {"localDataAvailable": true|false} to the callbacks.
     */
    private fun saveLocalDataState() {
        val runtimeStateLocalData = mapOf(
            "localDataAvailable" to localDataAvailable
        )
        val runtimeStateMap: JsonElement = Json.encodeToJsonElement(runtimeStateLocalData)

        CoroutineScope(Dispatchers.Main).launch {
            bridgeCallbacks?.postRuntimeSave(CruxNativeResponse(d = runtimeStateMap.jsonObject))
        }
    }

    fun sendRuntimeMapToBridge() {
        try {
            val runtimeStateMap: MutableMap<String, String> = mutableMapOf()
            // The dashboard map is nested as a JSON string, e.g.
            // {"r":"{\"a\":\"1\"}","lru":"100"}.
            runtimeStateMap.put(runtimeMapKey, Json.encodeToString(runtimeMapDashboard))
            runtimeStateMap.put(lastUpdateKey, lastRuntimeUpdateAt.toString())
            //Notify to Dashboard
            val runtimeData: JsonElement = Json.encodeToJsonElement(runtimeStateMap)
            // There is no retry, so an update made before callbacks are registered is lost.
            if (bridgeCallbacks == null) {
                CruxLogger.error("crux.runtimes", "Not able to sendRuntimeMapToBridge since callbacks are not registered")
                return
            }
            CoroutineScope(Dispatchers.Main).launch {
                bridgeCallbacks?.updateRuntimeMap(CruxNativeResponse(d = runtimeData.jsonObject))
            }
        } catch (e: Exception) {
            ErrorLogger.log("Error while sendRuntimeMapToBridge: ", e, "crux.runtimes")
            ErrorReporter.report(GameBridge, e)
        }
    }
}
