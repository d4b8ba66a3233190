/*
 * Maps each tracking entry to a tracking ID (TID) using a filter config keyed by attribute name,
 * then attribute value, then a set of TIDs. It also keeps per-TID flags in a key-value store.
 * Construction first restores the saved state, then starts a download of the server config through
 * a loader that is given this instance. getTIDForTracking walks every config attribute and counts
 * how many attributes list each TID. On the last attribute it picks a well-counted TID with the
 * highest weight. saveTrFilterData writes state on a background coroutine, and fireTrackingForTids
 * reports every TID's flags, throttled by trackingFiredTs.
 */
package tracking

import app.core.TimeUtils
import app.files.KeyValueStore
import app.utils.CruxLogger
import crux.BridgeConfig
import crux.GameBridge
import di.DependencyProvider
import download.Downloader
import errors.ErrorLogger
import errors.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlin.random.Random

class TrackingFiltration {
    private val fileName = "PSTrackingFilter.json"

    val EVENT_TYPE_A = 1
    val EVENT_TYPE_B = 2
    val EVENT_TYPE_C = 11
    val EVENT_TYPE_D = 12
    val EVENT_TYPE_E = 13
    val EVENT_TYPE_F = 14
    private val levelId = "0"
    var country = ""

    val logTag = "crux." + "tracking_filtration"
    /**
     * Keyed by TID. Besides the two flags, each value also carries a version and a weight. Loading
     * replaces the whole map, and a TID that is absent reads as unflagged with weight 0.
     */
    var trIdInfoMap: Map<Int, TrFilterTIdInfo> = mutableMapOf() // <TID , <filterFlag, syncFlag>>
    var trFilterConfigMap: Map<String, Map<String, Set<Int>>> =
        mutableMapOf() // <attrName, <attrValue, TIDs>>
        set(value) {
            field = value
            // Cached bucket results come from the old "b" conditions, so they are dropped whenever
            // the config is replaced, including when loadTrFilterData assigns the map.
            tidSetCache.clear()
        }
    /**
     * Indexed directly by TID and rebuilt with configSize + 1 zeros on every getTIDForTracking
     * call, so every TID in the config must be at most configSize.
     */
    private var trCounts: ArrayList<Int> = arrayListOf() // <TID, counts received>
    /**
     * Maps a raw "b" value string to the TIDs its conditions matched, so conditions are evaluated
     * once per distinct bucket until the config changes.
     */
    private val tidSetCache: MutableMap<String, Set<Int>> = mutableMapOf() // <bucket value, TIDs>

    /**
     * Starting threshold for selectBestTid: a TID must be listed by at least 10 attributes to be
     * chosen, or 0 is returned.
     */
    private val minCounts = 10

    var lastTrFilterSyncTime = 0
    /**
     * Set while a save is in progress, including the time its background coroutine is running, so
     * overlapping saves are skipped rather than queued.
     */
    private var isWriting: Boolean = false
    var configSize = 0
    private lateinit var fileManager: KeyValueStore
    private lateinit var downloadManager: Downloader
    var initialized = false
    /**
     * Timestamp of the last fireTrackingForTids report; it is persisted so the throttle survives a
     * reload.
     */
    private var trackingFiredTs = 0

   //Data class for Storing Filtration Data for tracking
    @Serializable
     data class TrFilterData(
        val trFilterTIdData: Map<Int, TrFilterTIdInfo>? = null,
        val lastTrFilterSyncTime: Int,
        val configSize: Int,
        val country: String,
        val tfConfigMap: String? = null,
        val trackingFiredTS: Int
    )
    /**
     * Per-TID record. filterFlag comes from a random draw, version decides whether a newer
     * experiment replaces it, and weight ranks candidates in selectBestTid.
     */
    @Serializable
     data class TrFilterTIdInfo(val filterFlag: Boolean, val syncFlag: Boolean, val version: Int, val weight: Int)

    //Function for getting path of data
    private fun getStorageKey(): String {
        /**
         * Combines the game id, the environment string and the file name, so each game and
         * environment reads and writes its own entry.
         */
        return "${GameBridge.instance.gameId}-${BridgeConfig.envString}-${fileName}"
    }
     //Initialization of fileManager, downloadManager
    init {
        // The managers must be set before loadTrFilterData, because it reads both lateinit fields
        // and would throw if they were unset.
        if (!initialized) {
            setFileManager(DependencyProvider.getInstance(KeyValueStore::class))
            setDownloadManager(DependencyProvider.getInstance(Downloader::class))
            loadTrFilterData()
            initialized = true
        }
    }
     //Getting Status of TID
    fun isFilterFlagged(tId:Int): Boolean {
        // TIDs missing from trIdInfoMap count as not flagged, which is also the result before any
        // data loads.
        val tInfo = trIdInfoMap[tId] ?: return false
        return tInfo.filterFlag
    }

     //Getting Status of TID
    fun isSyncFlagged(tId:Int): Boolean {
        val tInfo = trIdInfoMap[tId] ?: return false
        return tInfo.syncFlag
    }

    private fun setDownloadManager(downloadManager: Downloader)
    {
        this.downloadManager = downloadManager;
    }

    private fun loadTrFilterData() {
        //Logic for Loading Data
        var filterMapJson = ""
        // On a read failure filterMapJson stays empty, so the "no data" branch runs, yet the
        // server download below still starts.
        try {
            filterMapJson = fileManager.readStringOrDefault(getStorageKey())
        } catch (e: Exception) {
            CruxLogger.error(logTag,
                "Error while reading tracking filtration data from ${getStorageKey()}: ${e.message}")
            ErrorReporter.report(GameBridge, e)
        }
        if (filterMapJson.isNotEmpty()) {
            CruxLogger.debug(logTag, "loadTrFilterMap Load Start : $filterMapJson")
            var isLoadSuccess = true
            try {
                // Fields are assigned one at a time. If decoding the nested config string throws,
                // the fields assigned before it keep their new values.
                val tempData = Json.decodeFromString(TrFilterData.serializer(), filterMapJson)
                    lastTrFilterSyncTime = tempData.lastTrFilterSyncTime
                    configSize = tempData.configSize
                    country = tempData.country
                    trackingFiredTs = tempData.trackingFiredTS
                    trIdInfoMap = tempData.trFilterTIdData ?: mutableMapOf()
                    val tfConfigMap = tempData.tfConfigMap ?: ""
                    // The config is stored as a JSON string inside the record. A missing or empty
                    // string yields an empty config.
                    if (tfConfigMap != "") {
                        trFilterConfigMap = Json.decodeFromString(
                            MapSerializer(String.serializer(),
                                MapSerializer(String.serializer(),
                                    SetSerializer(Int.serializer()))).nullable,
                            tfConfigMap) ?: mutableMapOf()
                    } else {
                        trFilterConfigMap = mutableMapOf()
                    }
            } catch (e: Exception) {
                isLoadSuccess = false
                ErrorLogger.log("Error while decoding JSON into map in loadTrFilterMap: ", e, logTag)
                ErrorReporter.report(GameBridge, e)
            }
            if (isLoadSuccess) {
                CruxLogger.debug(logTag,
                    "loadTrFilterMap Load Done : trFilterConfigMap => $trFilterConfigMap lastTrFilterSyncTime => $lastTrFilterSyncTime" +
                            ", configSize => $configSize, country => $country, trFilterTIdData => $trIdInfoMap")
            }
        } else {
            CruxLogger.debug(logTag, "No tracking filtration data found in ${getStorageKey()}")
        }
        //Logic for Fetching Config from Server
        CruxLogger.debug(logTag,"fetchTrFilterConfigFromServer Started")
        // The final URL is the base server, then the testing or production folder chosen by
        // isStaging, then the game short name and "/config.json".
        val downloadPath = GameBridge.instance.bridgeSpecific.getFlutterGameShortName()+"/config.json"
        val extraHeaders = mutableMapOf<String, String>()
        downloadManager.download(
            (BridgeConfig.MISC_WEB_SERVER_BASE+if (BridgeConfig.isStaging) "configs-testing/prod/trackingFilter/" else "configs/prod/trackingFilter/")+
                    downloadPath,
                fileName,
            "PSTFILTERCONFIG",
            TrFilterConfigMapLoader(this),
            extraHeaders
        )
        CruxLogger.debug(logTag,"fetchTrFilterConfigFromServer Completed Successfully")
    }

    private fun setFileManager(fileManager: KeyValueStore) {
        this.fileManager = fileManager
    }

    fun fireTrackingForTids(reason: String) {
        //Logic for firing tracking for all TIDs
        val currentTs = TimeUtils.getCurrentTimestamp().toInt()
        // Reports only when more than 86400 timestamp units have passed since the last report.
        // Because the timestamp starts at 0, the first call after a fresh start reports.
        if (currentTs - trackingFiredTs > 86400) {
            try {
                // With no TIDs, the timestamp is not advanced, so the next call checks again.
                if (trIdInfoMap.isNotEmpty()) {
                    for ((trId, tInfo) in trIdInfoMap) {
                        val tid = trId.toString()
                        val version = tInfo.version.toString()
                        val tfFlag = if (tInfo.filterFlag) "eligible" else "not_eligible"
                        val syncFlag = if (tInfo.syncFlag) "keep" else "remove"

                        GameBridge.instance.bridgeSpecific
                            .trackCounter("tracking_filter", tid, version, tfFlag, syncFlag, reason, "", "0", "")
                    }
                    // Set only after every counter has been sent. If one call throws midway, the
                    // timestamp stays old and the next call resends all TIDs.
                    trackingFiredTs = currentTs
                    saveTrFilterData()
                }
            } catch (e: Exception) {
                ErrorLogger.log("Error while fireTrackingForTidInfo : ", e, logTag)
                ErrorReporter.report(GameBridge, e)
            }
        }
    }

    fun getTIDForTracking(tr: TrackingEntry): Int {
        //Fetching Tracking Data for saved TIDs
        if (!initialized) {
            return 0
        }
        // Counts start at zero per entry. A TID above configSize throws an index error, which the
        // catch turns into a result of 0.
        trCounts = ArrayList<Int>(configSize + 1).apply { repeat(configSize + 1) { add(0) } }
        var tId = 0
        // Counts down so that the pre-decrement in the selectBestTid call is zero only on the
        // final attribute, the only call that chooses a TID.
        var remainingFields = trFilterConfigMap.size
        try {
            for ((tfAttr, tfAttrMap) in trFilterConfigMap) {
                var selectedTids: Set<Int>?
                when (tfAttr) {
                    "cn" -> {
                        // Match by country, fallback to "*" if no country-specific match
                        selectedTids = (tfAttrMap[country] ?: tfAttrMap["*"])?.toMutableSet()
                    }
                    "cl" -> {
                        // Match by current level
                        selectedTids = (tfAttrMap[levelId] ?: tfAttrMap["*"])?.toMutableSet()
                    }
                    "b" -> {
                        // Evaluate based on conditions, utilizing cache for efficiency
                        val psBucket = tr.getValueByKey(tfAttr)
                        // The cache key is the raw bucket string. A non-numeric value throws on
                        // toInt, and the entry returns 0. For example, bucket "7" against
                        // conditions "gt:5"→{3}, "lt:4"→{8}, "*"→{1} caches {3, 1}.
                        selectedTids = tidSetCache.getOrPut(psBucket) {
                            collectMatchingTids(trFilterConfigMap["b"], psBucket.toInt())
                        }
                    }
                    else -> {
                        // Handle general attributes
                        val tfAttValue = tr.getValueByKey(tfAttr)
                        // Uses an exact value match, otherwise the "*" wildcard. With neither, no
                        // TIDs are counted for this attribute.
                        selectedTids = (tfAttrMap[tfAttValue] ?: tfAttrMap["*"])?.toMutableSet()
                    }
                }
                // Earlier attributes only add to counts and return 0, so tId ends up as the choice
                // made on the last attribute.
                tId = selectBestTid(selectedTids, --remainingFields == 0)
            }
        } catch (e: Exception) {
            ErrorLogger.log("Checking getTIDForTracking error: ", e, logTag)
            ErrorReporter.report(GameBridge, e)
        }
        return tId
    }



    private fun collectMatchingTids(tfAttrMap: Map<String, Set<Int>>?, psBucket: Int): MutableSet<Int> {
        //Logic for collecting matching TIDs
        val selectedTids: MutableSet<Int> = mutableSetOf()
        try {
            tfAttrMap?.forEach { (condition, tids) ->
                when {
                    // Conditions are not exclusive: every one that holds adds its TIDs. A bad
                    // number after a prefix throws, and the set collected so far is returned and
                    // then cached.
                    condition == "*"
                        || condition.startsWith("gt:") && psBucket > condition.substringAfter("gt:").toInt()
                        || condition.startsWith("lt:") && psBucket < condition.substringAfter("lt:").toInt()
                        || condition.startsWith("eq:") && psBucket == condition.substringAfter("eq:").toInt() -> selectedTids.addAll(tids)
                }
            }
        } catch (e: Exception) {
            CruxLogger.error("Error while creating buildConfigUpdate $e")
            ErrorReporter.report(GameBridge, e);
        }
        return selectedTids
    }

    /**
     * Returns 0 when the set is null or empty, or when isLastAttr is false.
     */
    private fun selectBestTid(selectedTids: Set<Int>?, isLastAttr: Boolean): Int {
        //Logic for selecting TIDs with most Counts
        var tid = 0
        var maxWeightLocal = 0
        var maxCount = minCounts
        selectedTids?.forEach { curTid ->
            trCounts[curTid]++
            if (isLastAttr) {
                val curWeight: Int = trIdInfoMap[curTid]?.weight?:0;
                val curCount: Int = trCounts[curTid]
                // Raising maxCount to the chosen count means later candidates must match at least
                // that many attributes. Example: TID 4 (count 10, weight 5) is chosen first, then
                // TID 2 (count 12, weight 5) wins the tie because 2 < 4.
                if (curCount >= maxCount) {
                    if (curWeight > maxWeightLocal) {
                        maxWeightLocal = curWeight
                        tid = curTid
                        maxCount = curCount
                    } else if (curWeight == maxWeightLocal && (curTid < tid || tid == 0)) {
                        tid = curTid
                        maxCount = curCount
                    }
                }
            }
        }
        return tid
    }

    // this method takes tr filter experiment as an input and update the TID information.
    fun updateTrFilterExperiment(tId: Int, tVer: Int, trackingRatio: Float, trackingWeight: Int, syncFlag:Boolean, trFilterExpMap: MutableMap<Int, TrFilterTIdInfo>) {
        //Logic for Updating TFExperiment
        try {
            val tInfo = trFilterExpMap[tId]
            // A TID is only replaced by a strictly higher version, so repeating the same
            // experiment keeps the earlier random draw.
            if (tInfo == null || tVer > tInfo.version) {
                // nextFloat is in [0, 1), so the flag is true with probability 1 − trackingRatio.
                // For example, ratio 0.25 flags about 75% of TIDs, ratio 1 never flags and ratio 0
                // always flags.
                trFilterExpMap[tId] = TrFilterTIdInfo(
                    filterFlag = Random.nextFloat() < 1 - trackingRatio,
                    syncFlag = syncFlag,
                    version = tVer,
                    weight = trackingWeight
                )
            }

            CruxLogger.debug(logTag, "updated TrFilterExperiment for tId : $tId =>  ${trFilterExpMap[tId]}")

        } catch (e: Exception) {
            CruxLogger.debug(logTag, "Error while updateTrFilterExperiment $e");
        }
    }

    fun saveTrFilterData() {
        //Logic for Saving Tracking Filter Data
        if (isWriting) {
            return
        }
        isWriting = true

        try {
            // Encoded separately and stored as tfConfigMap, matching the nested decode in
            // loadTrFilterData.
            val encodedMapString: String = Json.encodeToString(
                MapSerializer(
                String.serializer(),
                MapSerializer(String.serializer(),
                    SetSerializer(Int.serializer()))),
                trFilterConfigMap)

            // The snapshot is built on the calling thread, and only its JSON encoding and the
            // write run on the IO dispatcher.
            val trFilterDataStored = TrFilterData(
                trIdInfoMap,
                lastTrFilterSyncTime,
                configSize,
                country,
                encodedMapString,
                trackingFiredTs
            )
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                try {
                    val jsonStr: String = Json.encodeToString(
                        TrFilterData.serializer(), trFilterDataStored)


                    fileManager.writeString(getStorageKey(), jsonStr)

                } catch (e: Exception) {
                    CruxLogger.error(logTag,
                        "Exception when writing Tracking Filter in file in coroutine. $e")

                    GameBridge.instance.bridgeSpecific.analyticsLogException(e)
                } finally {
                    // Cleared only when the background write ends, so saves requested during the
                    // write are dropped.
                    isWriting = false
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("Exception when writing Tracking Filter in file. ", e, logTag)
            ErrorReporter.report(GameBridge, e)
            // Clears the flag when setup fails before the coroutine is launched, so later saves
            // are not blocked.
            isWriting = false
        }
    }
    companion object {


        /**
         * Recursively turns a JSON element into plain Kotlin values: strings, Booleans, Ints,
         * Doubles, lists and maps.
         */
        fun jsonToValue(jsonElement: JsonElement): Any {
            return when (jsonElement) {
                is JsonPrimitive -> {
                    // Order matters. Quoted text stays a String even if it reads "true" or "5".
                    // Whole numbers that fit become Int before Double is tried, so 3 gives Int and
                    // 3.5 gives Double. JsonNull matches no typed accessor and becomes the string
                    // "null".
                    if (jsonElement.isString)  jsonElement.content
                    else if (jsonElement.booleanOrNull != null) jsonElement.boolean
                    else if (jsonElement.intOrNull != null) jsonElement.int
                    else if (jsonElement.doubleOrNull != null) jsonElement.double
                    else jsonElement.toString()


                }

                is JsonArray -> jsonElement.map { jsonToValue(it) }
                is JsonObject -> jsonElement.entries.associate { it.key to jsonToValue(it.value) }
                else -> jsonElement.toString()
            }
        }
    }
}
