/*
 * Keeps a user's A/B experiment allocations consistent across three sources: a per-game,
 * per-environment JSON file, an experiment config string (downloaded, or the built-in
 * defaultExperiments), and a server record read and written through ExperimentSession requests.
 * loadUserExperiments restores the file into userExperimentsMap. fetchUserExperiments asks the
 * server for its variants, which land in chosenVariants. syncGameExperiments downloads the config,
 * and loadGameExperiments then decides whether to refetch, allocate or keep the stored data.
 * handleExpAllocations merges these sources into userExperimentsMap; then queued names are
 * reported as counters, the file is rewritten, and the variant map is pushed to callbacks on
 * Dispatchers.Main.
 */
package app.experiments2

import app.callbacks.ExperimentCallbacks
import app.core.CruxNativeResponse
import app.core.TimeUtils
import experiment.ExperimentSession
import experiment.ExperimentWebResponse
import experiment.ParameterizedExperimentDataClass as ParameterizedExperimentData
import app.experiments2.Variant
import app.files.KeyValueStore
import app.utils.CruxLogger
import app.utils.NetworkStatus
import crux.BridgeConfig
import crux.GameBridge
import di.DependencyProvider
import download.Downloader
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import errors.ErrorLogger
import errors.ErrorReporter

class ExperimentManager {

    /**
     * Read only by syncGameExperiments; while false, no config download starts, including the
     * forced resync requested by a fetch response.
     */
    var enabled: Boolean = false
    /**
     * Set by the init block from DependencyProvider; syncGameExperiments uses it to download the
     * config and hand the result to loadGameExperiments.
     */
    private lateinit var _downloadManager: Downloader
    /**
     * Also set by the init block; every read and write of the per-user experiments file goes
     * through it.
     */
    lateinit var _fileManager: KeyValueStore
    @Volatile
    private var saveInProgress: Boolean = false
    /**
     * Pending server update time accepted by fetchUserExperiments. A nonzero value steers fetch
     * responses and config loads toward immediate reallocation. handleExpAllocations moves it into
     * lastUserExpUpdateAt and resets it to 0.
     */
    private var userExpUpdateTime: Int = 0
    /**
     * Persisted; fetchUserExperiments drops any request whose nonzero update time is not newer
     * than this.
     */
    private var lastUserExpUpdateAt: Int = 0 //When userExperiment were last updated
    /**
     * Set by fetchUserExperiments when reloadExpOnLogin is true, and cleared only at the end of
     * handleExpAllocations. While it is set, fetch responses resync the config and
     * loadGameExperiments takes its reallocation branch.
     */
    private var restoreExpOnLogin: Boolean = false
    /**
     * Set when the stored file is missing, unreadable, unparsable or holds no experiments; once
     * set, loadUserExperiments skips the default merge that follows parsing.
     */
    private var useHardcodedFallback: Boolean = false
    /**
     * Exposed to callbacks as localDataAvailable in buildStateJson; set after the file is loaded
     * or an allocation completes.
     */
    private var loaded = false

    /**
     * Persisted time of the last "ue" response, taken from TimeUtils and truncated to Int.
     */
    private var lastUserExperimentsSync: Int = 0
    /**
     * The user's current allocation, keyed by experiment name; persisted by saveUserExperiments
     * and sent to callbacks as name to variant index. handleExpAllocations neither overwrites nor
     * prunes entries whose version is negative.
     */
    val userExperimentsMap: HashMap<String, Experiment> = hashMapOf()

    /**
     * Experiment definitions from the latest parsed config string, keyed by name. Replaced whole
     * each time a config or the defaults are parsed; iterated by handleExpAllocations and
     * loadDefaultExperiments.
     */
    private var gameExperiments: MutableMap<String, Experiment> = mutableMapOf()

    /**
     * Persisted and compared with the downloaded config's "lu" value in loadGameExperiments; set
     * to that value whenever a config replaces gameExperiments.
     */
    private var lastGameExpUpdate: Int = 0 // Last localised version for gameExps
    /**
     * Time of the last config download request. It is set before the download starts, so calls
     * made in between are throttled by syncIntervalMs.
     */
    private var lastSyncTime: Long = 0
    /**
     * Persisted syncId used for the last allocation. When it equals syncedUserId,
     * handleExpAllocations sends an update only for experiments whose version or server entry
     * changed.
     */
    private var lastSyncedUser: String = ""
    /**
     * Value of "s" in the latest fetch response.
     */
    private var syncedUserId: String = ""
    /**
     * Used as the request URL of every ExperimentSession sent here.
     */
    var apiKey: String = ""
    /**
     * Config-format string (see parseExperimentsString) applied by loadDefaultExperiments.
     * alternateExperiments would be chosen only for "iOS", which the fixed osName there never is.
     */
    var defaultExperiments: String = ""
    var alternateExperiments: String = ""
    /**
     * One-shot guard that makes loadDefaultExperiments run at most once per instance.
     */
    private var populated: Boolean = false
    /**
     * Minimum gap between two unforced config downloads, compared with the absolute difference
     * between now and lastSyncTime.
     */
    var syncIntervalMs = 0
    var hardCodedExpFilePath = ""

    private var pendingUser: String? = null
    /**
     * Receiver of all notifications. Each call is launched on Dispatchers.Main and is skipped when
     * this is null; only the two send methods log an error in that case.
     */
    var callbacks: ExperimentCallbacks? = null

    /**
     * Parameter sets per experiment name, with their version. Persisted, used by reportAllocations
     * to append the parameter version, and replaced whole by sendExperimentsParamsToBridge when
     * any entry changes.
     */
    var experimentParams: Map<String, ParameterizedExperimentData> = mapOf()
    /**
     * Variants assigned by the server, keyed "name_version" (for example "btn_3" -> 1). Rebuilt
     * from every successful fetch response and persisted; handleExpAllocations gives an entry here
     * priority over any local allocation.
     */
    private var chosenVariants: HashMap<String, Int> =
        hashMapOf<String, Int>()
    /**
     * Whether the next config load that brings no newer "lu" should still send its parameters.
     * Persisted; on load it stays true only if both memory and the file say true. Cleared once a
     * config's parameters are applied.
     */
    private var firstTimeParameter = true

    /**
     * reportAllocations emits one counter per entry and empties the list; handleExpAllocations
     * checks for a duplicate before adding.
     */
    private var changedExperiments = mutableListOf<String>() // List of new experiments added

    /**
     * The user file name gets a "{gameId}-{env}-" prefix; the config name is only the local target
     * of the download.
     */
    private val experimentsFileName = "PSExperiment.json"
    private val userExperimentsFileName = "PSUserExperiment.json"

    /**
     * Controller and action codes sent with ExperimentSession requests; handleSyncAction
     * dispatches each response on its action value.
     */
    private val userExpSource = "uea"
    private val fetchAction = "fe"
    private val updateAction = "ue"

    /**
     * Sends the allocation as a JSON object of experiment name to chosen variant index, e.g.
     * {"btn":1,"hdr":0}. The object is built on the calling thread, so the callback gets the
     * values as of this call even though delivery waits for the main dispatcher.
     */
    fun sendUserExperimentsMapToBridge(): Unit {
        val userExperimentsMapIntValue = mutableMapOf<String, Int>()
        for (key in userExperimentsMap.keys.iterator()) {
            val exp = userExperimentsMap[key]
            userExperimentsMapIntValue.put(key, exp!!.getChosenVariantIndex())
        }
        try {
            val jsonObj: JsonObject = buildJsonObject {
                for ((key, value) in userExperimentsMapIntValue) {
                    put(key, value)
                }
            }
            CruxLogger.debug("crux.experiment_manager","trying to sendUserExperimentsMapToBridge called with jsonObj : $jsonObj")
            // A missing callback is only logged; the launch below still runs and does nothing.
            if (callbacks == null) {
                CruxLogger.error("crux.experiment_manager", "not able to sendUserExperimentsMapToBridge since callbacks not registered")
            }
            CoroutineScope(Dispatchers.Main).launch {

                callbacks?.updateUserExperimentsMap(CruxNativeResponse(false, jsonObj))
            };
        } catch (err: Exception) {
            ErrorLogger.log("error while sendUserExperimentsMapToBridge : ", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
        }
    }

    /**
     * Merges the config with stored and server allocations. For each config experiment with a
     * non-negative version, it picks a variant in this order: the server's "name_version" entry;
     * the stored index when name and version match; a copy of a stored negative-version
     * experiment; a reallocate from stored data when the stored version is lower; otherwise a
     * fresh allocate. Stale entries are then pruned, and the server, counters, file and callbacks
     * are updated.
     */
    private fun handleExpAllocations(syncId: String, gameUserInfoHashMap: Map<String, String>): Unit {
        val expNames = mutableListOf<String>()
        var exceptionOccurred = false
        for ((key, exp) in gameExperiments) {
            val expName = exp.expName
            val version = exp.version
            expNames.add(expName)
            // Negative-version config entries are skipped, but their names are already in
            // expNames, so a stored entry with that name survives the pruning below.
            if (version.toInt() < 0) {
                continue
            }
            val versionString = expName + "_" + version
            // With no stored entry, the placeholder carries this name and version "0". A config
            // version above 0 therefore reallocates against it (0 < version), while a config
            // version "0" matches and reuses the placeholder's index.
            val expUserData = userExperimentsMap[expName] ?: Experiment(
                expName,
                version = "0",
                chosenVariant = "0",
                gaDim = -1,
                androidSwitch = 1,
                iosSwitch = 1,
                variant = listOf(Variant(1,1.0))
            )

            var chosenVariantIndex: Int

            // A server assignment wins outright; the variant is written into the config
            // experiment, which is later stored in userExperimentsMap.
            if (chosenVariants.containsKey(versionString)) {
                exp.chosenVariant =
                    chosenVariants[versionString].toString()
                CruxLogger.debug(exp.tag, "Experiment assigned: ${exp.expName} ${exp.chosenVariant}")
                chosenVariantIndex = exp.chosenVariant.toInt()
            } else {
                // Example: config btn version 3, stored btn version 2, no "btn_3" from the server.
                // The names match and 2 < 3, so btn is reallocated from the stored data and queued
                // for reporting.
                if (expUserData.expName != expName || expUserData.version != version) {
                    // The whole stored negative-version experiment replaces the config's fields,
                    // including its negative version, which keeps the store at the end of the loop
                    // from overwriting it.
                    if (expUserData.expName == expName && expUserData.version
                            .toInt() < 0
                    ) {
                        chosenVariantIndex = expUserData.getChosenVariantIndex()
                        exp.expName = expUserData.expName
                        exp.version = expUserData.version
                        exp.gaDim = expUserData.gaDim
                        exp.chosenVariant = expUserData.chosenVariant
                        exp.androidSwitch = expUserData.androidSwitch
                        exp.iosSwitch = expUserData.iosSwitch
                        exp.variant = expUserData.variant
                    } else {
                        if (expUserData.expName == expName && expUserData.version.toInt() < version.toInt()) {
                            chosenVariantIndex = exp.reallocate(expUserData)
                            if (!changedExperiments.contains(expUserData.expName)) {
                                changedExperiments.add(expUserData.expName)
                            }
                        } else {
                            // Reached when the stored version is not lower than the config's, for
                            // example stored 4 against config 3; allocate picks a fresh variant.
                            chosenVariantIndex = exp.allocate()
                            if (!changedExperiments.contains(expUserData.expName)) {
                                changedExperiments.add(expUserData.expName)
                            }
                        }
                    }
                } else {
                    // Same name and version with no server entry: the stored index is kept.
                    chosenVariantIndex = expUserData.getChosenVariantIndex()
                    exp.chosenVariant = chosenVariantIndex.toString()
                    CruxLogger.debug(exp.tag, "Experiment assigned: ${exp.expName} ${exp.chosenVariant}")
                }
            }

            // Whether this experiment needs a server update. For the same synced user with a
            // stored entry, it is needed only when the stored version differs or the server has no
            // "name_version" entry; otherwise it is always needed. The stored entry is read before
            // this iteration replaces it.
            val sendUpdate = if ((syncedUserId == lastSyncedUser) && userExperimentsMap.containsKey(expName)) {
                var u = true
                val expUserData = userExperimentsMap[expName]!!
                u = expUserData.version != version
                if (!chosenVariants.containsKey(versionString)) {
                    u = true
                }
                u
            } else {
                true
            }
            CruxLogger.info(
                "crux.experiment_manager",
                "handleExpAllocations ExpName: $expName $sendUpdate $chosenVariantIndex"
            )
            // Accumulates "some experiment needs an update" across the loop; once true it stays
            // true.
            exceptionOccurred = if (exceptionOccurred || sendUpdate) true else exceptionOccurred
            // Stores the allocated config experiment. When a negative-version experiment was
            // copied in, this check fails and the stored entry stays as it was.
            if (gameExperiments[expName]!!.version.toInt() >= 0) {
                userExperimentsMap[expName] = gameExperiments[expName]!!
            }
        }
        // Keys are copied first, so entries can be removed without iterating the map during
        // removal. Stored experiments absent from the current config are dropped unless their
        // version is negative.
        val toRemoveExpNames = mutableListOf<String>()
        for ((key, value) in userExperimentsMap) {
            toRemoveExpNames.add(key)
        }
        for (i in 0 until toRemoveExpNames.size) {
            if (!expNames.contains(toRemoveExpNames[i])) {
                if (userExperimentsMap.containsKey(toRemoveExpNames[i])) {
                    if (userExperimentsMap[toRemoveExpNames[i]]?.version?.toInt()!! >= 0) {
                        CruxLogger.debug(
                            "crux.experiment_manager",
                            "Removing Experiment from userExperimentsMap ${toRemoveExpNames[i]}"
                        )
                        userExperimentsMap.remove(toRemoveExpNames[i])
                    } else {
                        CruxLogger.debug(
                            "crux.experiment_manager",
                            "Not removing Hardcoded version from userExperimentsMap ${toRemoveExpNames[i]}"
                        )
                    }
                }
            }
        }

        // A single update request carries the whole map, sent only if some experiment needed it.
        if (exceptionOccurred) {
            updateUserExperiments(syncId, gameUserInfoHashMap)
        }

        // Completes the sync: remembers the user, promotes a pending update time into
        // lastUserExpUpdateAt so later fetches with that time are dropped, and clears the login
        // restore request. saveUserExperiments also pushes the map to callbacks unless a write is
        // already pending.
        lastSyncedUser = syncId
        if (userExpUpdateTime != 0) {
            lastUserExpUpdateAt = userExpUpdateTime
            userExpUpdateTime = 0
        }
        restoreExpOnLogin = false
        reportAllocations()
        saveUserExperiments()
    }

    private fun setDownloadManager(newDownloadManager: Downloader) {
        _downloadManager = newDownloadManager
    }

    private fun setFileManager(newFileManager: KeyValueStore) {
        _fileManager = newFileManager
    }

    /**
     * Restores state from "{gameId}-{env}-PSUserExperiment.json". An unreadable or empty file
     * falls back to the built-in defaults and returns early, without setting loaded or notifying
     * callbacks. Otherwise the stored experiments and sync fields are restored, defaults are
     * merged in, and callbacks receive the variant map and a load notification.
     */
    fun loadUserExperiments(syncId: String, gameUserInfoHashMap: Map<String, String>): Unit {

        CruxLogger.debug("crux.experiment_manager","inside loadUserExperiments with syncId, gameUserInfoHashMap : $syncId, $gameUserInfoHashMap")
        val filePath = "${GameBridge.instance!!.gameId}-${BridgeConfig.envString}-$userExperimentsFileName"


        var jsonString: String? = null
        try {
            // A read failure is handled like an empty file.
            jsonString = _fileManager.readStringOrDefault(filePath)
        } catch (err: Exception) {
            ErrorLogger.log("error while reading userExperiment in loadUserExperiments", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
            jsonString = ""
        }

        if (jsonString.isNullOrEmpty()) {
            useHardcodedFallback = true
            loadDefaultExperiments(syncId, gameUserInfoHashMap)
            reportAllocations()
            return
        }

        try {
            val expInfoTemp = mutableListOf<Experiment>()
            val data: ExperimentData = Json { isLenient = true }.decodeFromString<ExperimentData>(jsonString)
            val lexpInfo = data!!.arr
            // An empty stored list counts as fallback even though decoding succeeded, which also
            // skips the default merge below.
            if (lexpInfo.isEmpty()) {
                useHardcodedFallback = true
            }
            for (i in lexpInfo) {
                var expInfo = Experiment(
                    i.expName,
                    version = i.version,
                    chosenVariant = i.chosenVariant,
                    gaDim = i.gaDim,
                    androidSwitch = i.androidSwitch,
                    iosSwitch = i.iosSwitch,
                    variant = i.variant
                )
                expInfo.copyFrom(i)
                val expName = expInfo.expName
                // Entries already in memory win over the file; only names not yet present are
                // taken from it.
                if (!userExperimentsMap.containsKey(expName)) {
                    userExperimentsMap[expName] = expInfo
                }
            }
            lastSyncedUser = data!!.lastSyncedUser
            lastGameExpUpdate = data!!.lastGameExpUpdate
            lastUserExpUpdateAt = data!!.lastUserExpUpdateAt
            lastUserExperimentsSync = data!!.lastUserExperimentsSync
            // chosenVariants and experimentParams are replaced outright by the stored maps.
            chosenVariants = data!!.experimentsVariantsMap
            experimentParams = data!!.experimentParameterInfo
            // Acts as a logical AND: once memory holds false it stays false; otherwise the stored
            // flag is taken.
            firstTimeParameter =
                if (!firstTimeParameter) firstTimeParameter else data!!.isFirstTimeParameterEnabled

        } catch (err: Exception) {
            // After a decoding failure, the defaults are not merged, but loaded is still set and
            // both callbacks still fire.
            useHardcodedFallback = true
            ErrorLogger.log("error while reading userExperiment in parse ", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
        }
        CruxLogger.debug(
            "crux.experiment_manager",
            "loadUserExperiments - Experiments file read, userExperimentsMap, lastSyncedUser, lastGameExpUpdate, lastUserExpUpdateAt and lastUserExperimentsSync: $userExperimentsMap ${lastSyncedUser} ${lastGameExpUpdate} ${lastUserExpUpdateAt} ${lastUserExperimentsSync}"
        )

        // loadDefaultExperiments returns at once if it has already run, so this merge happens only
        // on the instance's first load.
        if (!useHardcodedFallback) {
            CruxLogger.debug("crux.experiment_manager","loadUserExperiments Experiments file Load Done")
            loadDefaultExperiments(syncId, gameUserInfoHashMap)
            reportAllocations()
        }
        loaded = true
        sendUserExperimentsMapToBridge()
        // buildStateJson runs inside the coroutine, so it reflects the fields at the time the main
        // dispatcher runs it.
        CoroutineScope(Dispatchers.Main).launch {
            callbacks?.postExperimentsLoad(CruxNativeResponse(false, buildStateJson()))
        };
    }


    /**
     * Requests the user's server-side variants ("fe"); the answer arrives in
     * experimentsSyncRespHandler. A nonzero time newer than the pending one must also beat
     * lastUserExpUpdateAt: with lastUserExpUpdateAt 100, a time of 90 returns, while 120 becomes
     * pending and the fetch proceeds. A nonzero time not above the pending one proceeds without
     * changing it.
     */
    fun fetchUserExperiments(syncId: String, gameUserInfoHashMap: Map<String, String>, reloadExpOnLogin: Boolean, userExpUpdateTime: Int): Unit {

        CruxLogger.debug("crux.experiment_manager", "Experiments- Fetch UserExperiments with userExpUpdateTime, reloadExpOnLogin, lastUserExpUpdateAt: $userExpUpdateTime : $reloadExpOnLogin ${lastUserExpUpdateAt}")

        val fetchUpdateTime = userExpUpdateTime
        if (fetchUpdateTime != 0) {
            if (fetchUpdateTime > this.userExpUpdateTime) {
                if (fetchUpdateTime <= lastUserExpUpdateAt) {
                    CruxLogger.debug(
                        "crux.experiment_manager",
                        "Experiments- Fetch UserExperiments return as userExpUpdateTime is less than lastUserExpUpdateAt : userExpUpdateTime, lastUserExpUpdateAt: $fetchUpdateTime, $lastUserExpUpdateAt "
                    )
                    return
                }
                this.userExpUpdateTime = fetchUpdateTime
            }
        }
        // The restore request is recorded before the init and syncId checks, so it persists even
        // when this call returns early.
        if (reloadExpOnLogin) {
            CruxLogger.debug(
                "crux.experiment_manager",
                "Experiments- Fetch UserExperiments updating value of restoreExpOnLogin: $restoreExpOnLogin to true"
            )
            restoreExpOnLogin = true
        }

        if (!initialized || syncId == "") {
            CruxLogger.debug(
                "crux.experiment_manager",
                "Experiments- Fetch UserExperiments return as init not done or syncId is not valid: $initialized"
            )
            return
        }

        // Passed as responseData; handleSyncAction reads syncId and gameUserInfoHashMap back from
        // its extraData and casts them, so both keys must be present with these types.
        val shallowMap = mutableMapOf<String, Any>()
        shallowMap["syncId"] = syncId
        shallowMap["gameUserInfoHashMap"] = gameUserInfoHashMap

        val pendingValues = HashMap<String, String>()
        pendingValues["sid"] = syncId!!
        pendingValues["cli"] = GameBridge.instance!!.cli
        // Game user info is copied after sid and cli, so a key with the same name replaces them.
        for ((key,value) in gameUserInfoHashMap) {
            pendingValues.put(key.toString(),value.toString())
        }

        try {

            var expSession = ExperimentSession()
            expSession.apply {
                url=apiKey
                action=fetchAction
                controller=userExpSource
                this.responseData=shallowMap
                this.data=HashMap<String, Any?>(pendingValues)
                callback = ::experimentsSyncRespHandler
                GameBridge.instance?.bridgeSpecific?.let { it.trackCounter("debug", "experiment", "userExp_fetch", "", "", "", "", "0", "") }
                sendRequest()
            }

        } catch (err: Exception) {
            ErrorLogger.log("error while encrypt message for fetchUserExp ", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
        }
    }

    /**
     * Emits one "allocate" counter per queued experiment and empties the queue. The parameter
     * version is appended when present: version "3", parameter version "2" and variant 1 give
     * "3.2" and "var1"; variant 0 is labelled "control". A failure for one entry is logged, and
     * the entry is still removed, so it is not retried.
     */
    private fun reportAllocations() {
        val it = changedExperiments.iterator()
        while (it.hasNext()) {
            val exp = it.next()
            val parameterVersion = experimentParams.get(exp)?.version ?: ""
            var version = userExperimentsMap.get(exp)?.version ?: ""
            version = if (parameterVersion.length == 0) version else version + "." +       parameterVersion
            try
            {
                val bridgeSpecific = GameBridge.instance!!.bridgeSpecific!!
                val chosenVariantIndex = userExperimentsMap.get(exp)!!.chosenVariant.toInt()
                bridgeSpecific.trackCounter(
                    "experiment", exp, version, if (chosenVariantIndex == 0) "control" else
                        "var" + chosenVariantIndex.toString(),
                    "allocate", "", "", "0", ""
                )
            } catch (ex: Exception) {
                CruxLogger.error("crux.experiment_manager","unable to find exp : " + exp + " => " + ex)
                ErrorReporter.report(GameBridge, ex)
            }
            // Removing through the iterator lets the list shrink while it is being walked.
            it.remove()
        }
    }

    /**
     * Decodes the reply into success flag s, action a and string map d, ignoring unknown fields,
     * then dispatches it. Any exception here or during handling, including a non-numeric variant
     * in the payload, is logged and reported.
     */
    private fun experimentsSyncRespHandler(message: String, extraData: Map<String, Any>): Unit {
        try {
            CruxLogger.info("crux.experiment_manager", "experiment response $message")
            var expnermientResp = Json { ignoreUnknownKeys = true }.decodeFromString<ExperimentWebResponse>(message)
            CruxLogger.info("crux.experiment_manager", hashCode().toString() + " : experimentsSyncRespHandler success, action, data :  " + expnermientResp.s + ", " + expnermientResp.a + ", " + expnermientResp.d)
            handleSyncAction(expnermientResp.a, expnermientResp.d, expnermientResp.s, extraData)
        } catch (err: Exception) {
            ErrorLogger.log("Error in experimentsSyncRespHandler : ", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
        }
    }

    /**
     * For "fe" on success, userExp is itself a JSON string map: "s" is the server's user id, and
     * "e" lists "name:version:variant" triples joined by commas. Example: "btn:3:1,hdr:2:0"
     * becomes chosenVariants {"btn_3":1,"hdr_2":0}. For "ue", the sync time is recorded and the
     * file saved, without checking the success flag.
     */
    private fun handleSyncAction(
        action: String,
        data: Map<String, String>,
        success: Boolean,
        extraData: Map<String, Any>
    ): Unit {
        when (action) {
            fetchAction -> {
                if (!success) {
                    return
                }
                var expObjStr = data.get("userExp")

                if (expObjStr != null) {
                    val temp: Map<String, String>
                    try {
                        temp = Json.decodeFromString<Map<String, String>>(expObjStr)
                    } catch (err: Exception) {
                        ErrorLogger.log("Error while reading userExp map from JSON in respHandler: ", err, "crux.experiment_manager")
                        ErrorReporter.report(GameBridge, err)
                        return
                    }
                    if (temp.containsKey("s")) {
                        syncedUserId = temp["s"].toString()
                    }
                    // The previous server map is discarded on every successful fetch that carries
                    // userExp, so experiments the server no longer lists lose their server
                    // assignment.
                    chosenVariants = LinkedHashMap()
                    val experiments = temp["e"].toString()
                    val expObjTemp =  mutableListOf<Map<String, Any>>()
                    var expComponents: Array<String>
                    var expComponentsDetail: Array<String>
                    // A missing "e" becomes the text "null", which has no colon and is skipped
                    // like any item with fewer than three fields.
                    if (experiments != "") {
                        expComponents = experiments.split(",").toTypedArray()
                        for (component in expComponents) {
                            expComponentsDetail = component.split(":").toTypedArray()
                            if (expComponentsDetail.size <= 2) {
                                continue
                            }
                            var expComponentObj = mutableMapOf<String, Any>()
                            expComponentObj["expName"] = expComponentsDetail[0]
                            expComponentObj["version"] = expComponentsDetail[1]
                            expComponentObj["chosenVariant"] = expComponentsDetail[2].toInt()
                            expObjTemp.add(expComponentObj)
                        }
                    }

                    for (exp in expObjTemp) {
                        val expName = "${exp["expName"]}_${exp["version"]}"
                        val chosenVariant =  exp["chosenVariant"] as? Int ?: 0
                        chosenVariants.put(expName, chosenVariant)
                    }

                    //No need to update game experiment json if they are loading for the first time
                    if (userExpUpdateTime == 0 && !restoreExpOnLogin) {
                        // Here allocation runs at once against the experiments already in memory.
                        // Otherwise the config is downloaded again with forceSync, and
                        // loadGameExperiments allocates in its final branch.
                        handleExpAllocations(extraData["syncId"] as String, extraData["gameUserInfoHashMap"] as Map<String, String>)
                        loaded = true
                        CoroutineScope(Dispatchers.Main).launch {
                            val json2 = buildStateJson()
                            callbacks?.postExperimentsLoad(CruxNativeResponse(false, json2))
                        }
                    } else {
                        syncGameExperiments(extraData["syncId"] as String, true, extraData["gameUserInfoHashMap"] as Map<String, String>)
                    }
                    // Sent after either path, so in the download path it can arrive before the
                    // load notification.
                    CoroutineScope(Dispatchers.Main).launch {
                        val json = buildStateJson()
                        callbacks?.postExperimentsFetch(CruxNativeResponse(false, json))
                    }
                }
            }
            updateAction -> {
                this.lastUserExperimentsSync = TimeUtils.getCurrentTimestamp().toInt()
                saveUserExperiments()
            }
        }
    }

    /**
     * Downloads the experiment config when allowed. An unforced call needs a syncId, network, and
     * at least syncIntervalMs since the last download: last 10000, now 50000, interval 60000 gives
     * 40000, so it is skipped. forceSync bypasses all three checks; only enabled is still
     * required. The result goes to loadGameExperiments with the syncId and user info as extraData.
     */
    fun syncGameExperiments(
        forceSyncId: String,
        forceSync: Boolean,
        forceGameUserInfoHashMap: Map<String, String>
    ) {
        if (!enabled) {
            return
        }
        val extraData = mutableMapOf<String, Any>()
        extraData.put("syncId", forceSyncId)
        extraData.put("gameUserInfoHashMap",forceGameUserInfoHashMap)
        
        val setting = this.lastSyncTime
        val syncIntervalMs = this.syncIntervalMs

        var passesBasicChecks = false

        if (forceSyncId != ""  && NetworkStatus.isNetworkAvailable()) {
            // abs keeps the check working if the clock moved backwards.
            if (abs(TimeUtils.getCurrentTimestamp() - setting) >= syncIntervalMs) {
                passesBasicChecks = true
            }
        } else {
            CruxLogger.info("crux.experiment_manager", "Not syncing yet. SyncId missing or no network.")
        }

        CruxLogger.debug("crux.experiment_manager","syncGameExperiments - ExpJsonDownload interval check, forceSync and passesBasicChecks: " + abs(TimeUtils.getCurrentTimestamp() - this.lastSyncTime) + ", " + forceSync + ", " + passesBasicChecks)
        if (passesBasicChecks || forceSync) {
            this.lastSyncTime = TimeUtils.getCurrentTimestamp()
            CruxLogger.debug(
                "crux.experiment_manager",
                "syncGameExperiments - ExpJsonDownload call"
            )
            CruxLogger.debug("crux.experiment_manager","experiment download called")

            // Path under the misc server base: "configs/{env}/experiments/{game short
            // name}/{cli}/config.json"; the file is stored as PSExperiment.json.
            this._downloadManager.download(BridgeConfig.MISC_WEB_SERVER_BASE + "configs/" + BridgeConfig.envString + "/experiments/" + GameBridge.instance!!.bridgeSpecific!!.flutterGameShortName + "/" + GameBridge.instance!!.cli + "/" + "config.json", experimentsFileName, "PSExperiments", ::loadGameExperiments, extraData)
        }
        CruxLogger.info("crux.experiment_manager","Done with syncGameExperiments")
    }

    /**
     * Applies a downloaded config holding "e" (experiments string), "lu" (update stamp) and
     * optionally "p" (parameters). With no pending update or restore request, a newer "lu"
     * replaces gameExperiments and refetches the server variants, and that response allocates. An
     * equal or older "lu" keeps the stored allocation. Any other state replaces and allocates
     * immediately. Invalid JSON, a missing "e", or a missing or non-integer "lu" applies nothing.
     */
    private fun loadGameExperiments(resp: String, extraData: Map<String, Any>): Unit {
        CruxLogger.debug("crux.experiment_manager","loadGameExperiments called $resp")
        val jsonObj: JsonObject
        try {
            jsonObj = Json.parseToJsonElement(resp).jsonObject
        } catch (e: Exception) {
            ErrorLogger.log("Error decoding game experiments JSON: ", e, "crux.experiment_manager")
            return
        }
        val syncId = extraData["syncId"] as String
        val gameUserInfoHashMap = extraData["gameUserInfoHashMap"] as Map<String, String>
        if (!jsonObj.isEmpty() && jsonObj.containsKey("e")) {

            CruxLogger.debug("crux.experiment_manager","Experiments- ExpJsonDownload done $jsonObj")
            CruxLogger.debug("crux.experiment_manager","Experiments- Client lastUpdate: $lastGameExpUpdate")
            val lastUpdateJS = jsonObj.get("lu")?.let { it.jsonPrimitive }

            if (lastUpdateJS != null) {
                val serverLu = lastUpdateJS.intOrNull


                if(serverLu!=null) {
                    // Example: lastGameExpUpdate 500 and "lu" 600 with no pending update take this
                    // branch; with "lu" 500 the next branch keeps the stored allocation.
                    if (lastGameExpUpdate < serverLu && userExpUpdateTime == 0 && !restoreExpOnLogin) {
                        //Serer Lu > user's lastGameExpUpdateAt -> Load Get the exp from lateset json and load it
                        //This will happen on user's first time login
                        gameExperiments.clear()
                        val expStringTemp = jsonObj.get("e")?.let{ it.jsonPrimitive.content } ?: ""
                        gameExperiments = parseExperimentsString(expStringTemp)
                        lastGameExpUpdate = serverLu
                        jsonObj.get("p")?.let { it.jsonPrimitive.content }?.let { sendExperimentsParamsToBridge(data = it) }

                        // fetchUserExperiments is then called with time 0, so it neither drops the
                        // call nor sets a pending update, and its response takes the direct
                        // allocation path.
                        firstTimeParameter = false
                        //call fetchUserExperiments()
                        fetchUserExperiments(
                            syncId,
                            gameUserInfoHashMap,
                            reloadExpOnLogin = false,
                            userExpUpdateTime = 0
                        )
                    } else {
                        // Allocations restored from the file stay in force; the load notification
                        // below is still sent.
                        if (lastGameExpUpdate >= serverLu && userExpUpdateTime == 0 && !restoreExpOnLogin) {
                            //Server Lu < user's lastGameExpUpdateAt -> Do nothing as the values which got loaded from local storage will be used
                            //Send Param but only on first login when user is in same cohort
                            if (jsonObj.containsKey("p") && firstTimeParameter) {
                                CruxLogger.debug("crux.experiment_manager","Experiments- loadGameExperiments else if condition isFirstTimeParameterEnabled : $firstTimeParameter")
                                val expParams = jsonObj.get("p")?.let { it.jsonPrimitive.content } ?: ""
                                sendExperimentsParamsToBridge(data = expParams)
                                firstTimeParameter = false
                                reportAllocations()
                            }
                        } else {
                            //In all other cases (Server Lu > user's lastGameExpUpdateAt) and user's lastUserExpUpdateAt > 0 -
                            // We need to fetch the user experiments and update the experiments object
                            //Once this is done we will be calling handleExpAllocations()
                            gameExperiments.clear()
                            val expStringTemp = jsonObj.get("e")?.let { it.jsonPrimitive.content } ?: ""
                            gameExperiments = parseExperimentsString(expStringTemp)
                            lastGameExpUpdate = serverLu
                            CruxLogger.debug("crux.experiment_manager","Experiments - Game Experiments Info: ${jsonObj.containsKey("p")}")
                            jsonObj.get("p")?.let { it.jsonPrimitive.content }?.let { sendExperimentsParamsToBridge(data = it) }
                            handleExpAllocations(syncId, gameUserInfoHashMap)
                            firstTimeParameter = false
                            loaded = true
                        }
                        // Sent for both the keep and the reallocate branches, but not for the
                        // refetch branch, whose notification follows the fetch response.
                        CoroutineScope(Dispatchers.Main).launch {
                            callbacks?.postExperimentsLoad(CruxNativeResponse(false, buildStateJson()))
                        }
                    }
                }

            }

        } else {
            CruxLogger.error("crux.experiment_manager", "Error decoding game experiments JSON $resp")
        }
    }

    /**
     * Parses items split by ";", each "name:version:p1,p2:a1,a2:b1,b2", where each value group
     * gives one value per name. "btn:2:color,size:red,10:blue,20" gives {color:[red,blue],
     * size:[10,20]}. A stored set with the same or higher version is reused. If any set is new,
     * experimentParams becomes only this string's sets and all of them go to callbacks; otherwise
     * nothing changes.
     */
    private fun sendExperimentsParamsToBridge(data: String): Unit {

        var hasChanged = false
            var expParameters =
                mutableMapOf<String, ParameterizedExperimentData>()
            var expParametersObj =  mutableMapOf<String, Map<String, List<String>>>()

            if(data.isEmpty()) {
                CruxLogger.debug("crux.experiment_manager","Experiments- handleExpParamsAllocation data is null : $firstTimeParameter")
                return
            }
            val expparamsPropsArr = data.split(";")
            for (component in expparamsPropsArr) {
                if (component.length <= 0) {
                    continue
                }
                val expParamsArr = component.split(":")
                // Items with fewer than four fields, meaning no value group, are ignored.
                if (expParamsArr.size >= 4) {
                    val expName = expParamsArr[0]
                    val version = expParamsArr[1].toInt()
                    if (experimentParams.containsKey(expName)) {
                        val expData = experimentParams.get(expName)
                        if ((expData?.version?.toInt() ?: 0) >= version) {
                            expParameters.put(expName, expData!!)
                            expParametersObj.put(expName, expData.params)
                            continue
                        }
                    }
                    val paramsName = expParamsArr[2].split(",")
                    val paramsArr = mutableMapOf<String, MutableList<String>>()
                    for (j in 3 until expParamsArr.size) {
                        val paramsData = expParamsArr[j].split(",")
                        // Names or values past the shorter list are dropped: names "color,size"
                        // with values "red" give color [red] only.
                        val commonLen = minOf(paramsName.size, paramsData.size)
                        for (x in 0 until commonLen) {
                            val paramName = paramsName[x]
                            val paramDate = paramsData[x]
                            if (paramsArr[paramName] == null) {
                                paramsArr.put(paramName, mutableListOf<String>())
                            }
                            paramsArr[paramName]?.add(paramDate)
                        }
                    }
                    expParameters.put(
                        expName,
                        ParameterizedExperimentData(version.toString(), paramsArr.toMap())
                    )
                    // New parameter sets are queued so reportAllocations emits the experiment with
                    // its new parameter version.
                    changedExperiments.add(expName)
                    hasChanged = true
                    expParametersObj.put(expName, paramsArr)
                }
            }
            if (hasChanged) {
                // Stored sets not named in this string are not carried over.
                experimentParams = expParameters.toMap()
                try {

                    val jsonObj: JsonObject    = Json.encodeToJsonElement<Map<String, Map<String, List<String>>>>(expParametersObj).jsonObject
                    CruxLogger.debug("crux.experiment_manager","trying to sendUserExperimentsParamsToBridge called with jsonObj : $jsonObj")
                    if (callbacks == null) {
                        CruxLogger.error("crux.experiment_manager", "not able to sendUserExperimentsParamsToBridge since callbacks not registered")
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        callbacks?.updateExperimentsParams(CruxNativeResponse(false, jsonObj))
                    };
                } catch (err: Exception) {
                    ErrorLogger.log("Error in sendUserExperimentsParamsToBridge : ", err, "crux.experiment_manager")
                    ErrorReporter.report(GameBridge, err)
                }
            }

    }
    /**
     * Writes the user file in the background and pushes the variant map to callbacks. A call made
     * while a write is pending returns at once, skipping both its write and its callback push. The
     * ExperimentData is assembled before launching, from a copied experiment list and parameter
     * map.
     */
    private fun saveUserExperiments(): Unit {
        CruxLogger.info("crux.experiment_manager","inside saveUserExperiments with saveInProgress : $saveInProgress")
        // Check-and-set under the lock, so only one caller can start a write.
        val saveAlreadyRunning = synchronized(this) {
            saveInProgress.also { running -> if (!running) saveInProgress = true }
        }
        if (saveAlreadyRunning) {
            CruxLogger.info("crux.experiment_manager","inside saveUserExperiments return : $saveInProgress")
            return
        }
        val expInfo = mutableListOf<Experiment>()
        for (key in userExperimentsMap.keys.iterator()) {
            val expInfoObj = userExperimentsMap[key]
            if (expInfoObj != null) {
                expInfo.add(expInfoObj)
            }
        }
        val experimentData = ExperimentData(
            ArrayList(expInfo),
            lastSyncedUser, lastGameExpUpdate, lastUserExpUpdateAt,
            lastUserExperimentsSync, chosenVariants, experimentParams.toMutableMap(), firstTimeParameter)
        try {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    val obj_data = Json.encodeToString<ExperimentData>(experimentData)
                    var userExperimentFileName =
                        "${GameBridge.instance!!.gameId}-${BridgeConfig.envString}-$userExperimentsFileName"
                    _fileManager.writeString(userExperimentFileName, obj_data)
                } catch (err: Exception) {
                    CruxLogger.error("crux.experiment_manager","Experiments: CoRoutineHelper Exception when writing experiments. $err")
                } finally {
                    // Runs whether the write succeeded or failed.
                    saveInProgress = false
                }
            };
        } catch (err: Exception) {
            ErrorLogger.log("Experiments: Exception when writing experiments. ", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
            // Reached only if launching itself throws; clearing the flag keeps later saves from
            // being blocked.
            saveInProgress = false
        }
        sendUserExperimentsMapToBridge()
    }

    /**
     * Declared after the other fields, so it is false when the init block below runs; that block
     * sets both managers and then flips it. fetchUserExperiments and updateUserExperiments send
     * nothing while it is false.
     */
    var initialized: Boolean = false

    init {
        if (!initialized) {


            var lFileManager: KeyValueStore =
                DependencyProvider.getInstance(KeyValueStore::class) as KeyValueStore
            setFileManager(newFileManager = lFileManager)
            setDownloadManager(newDownloadManager = DependencyProvider.getInstance(Downloader::class) as Downloader)
            initialized = true

        }
    }


    /**
     * Applies the built-in experiment string once per instance, without consulting chosenVariants.
     * An experiment whose stored entry has the same integer version is kept. With no stored entry
     * it is freshly allocated and "exp_null" is tracked. Otherwise it is reallocated and
     * "version_mismatch" is tracked with both versions; stored btn v2 against default v3 gives 3
     * and 2. A change triggers a server update and a save; nothing is pruned.
     */
    fun loadDefaultExperiments(
        syncId: String,
        gameUserInfoHashMap: Map<String, String>
    ) {
        if (populated) {
            return
        }
        populated = true
        val osName = "Android"
        var experimentsList = if (osName == "iOS") alternateExperiments else defaultExperiments
        gameExperiments = parseExperimentsString(experimentsList).toMutableMap()

        var exceptionOccurred = false
        for ((key, expInfo) in gameExperiments) {
        val expName = expInfo.expName
        val version = expInfo.version

            var chosenVariant  = "0"
            // The placeholder has an empty name, which is how a missing stored entry is recognised
            // below.
            val expUserData =
                (userExperimentsMap[expName] ?: Experiment(
                    "",
                    version = "0",
                    chosenVariant = chosenVariant,
                    gaDim = -1,
                    androidSwitch = 1,
                    iosSwitch = 1,
                    variant = listOf<Variant>(Variant(1,1.0))
                ))

            // Versions are compared as integers here and negative versions are not skipped, so a
            // stored negative-version entry with a different version is reallocated and replaced.
            if (expUserData.expName != "" && expUserData.version.toInt() == version.toInt()) {
                continue
            }

            if (expUserData.expName == "") {
                expInfo.allocate()
                changedExperiments.add(expInfo.expName)
                GameBridge.instance?.bridgeSpecific?.trackCounter(
                    "debug",
                    "experiment",
                    "exp_null",
                    expName,
                    version,
                    "",
                    "",
                    "0",
                    ""
                )
            } else {
                expInfo.reallocate(expUserData)
                changedExperiments.add(expInfo.expName)
                GameBridge.instance?.bridgeSpecific?.trackCounter(
                    "debug",
                    "experiment",
                    "version_mismatch",
                    expName,
                    version,
                    expUserData.version,
                    "",
                    "0",
                    ""
                )
            }

            userExperimentsMap[expName] = expInfo
            // Here the flag means at least one experiment was newly allocated or reallocated.
            exceptionOccurred = true
    }
        if (exceptionOccurred) {
            updateUserExperiments(syncId, gameUserInfoHashMap)
            saveUserExperiments()
        }
    }

    /*
     * Update user's experiment data to server.
     */
    private fun updateUserExperiments(syncId: String, gameUserInfoHashMap: Map<String, String>) {
        // Requires the init block to have run and a non-empty syncId; otherwise nothing is sent.
        if (!initialized || syncId == "") {
            return
        }

        val pendingValues = HashMap<String, String>()
        pendingValues["sid"] = syncId
        pendingValues["cli"] = GameBridge.instance!!.cli
        var expData = ""

        // Serialises the whole map, negative versions included, as comma-separated
        // "name:version:index" triples, the same shape the fetch response uses, e.g.
        // "btn:3:1,hdr:2:0"; order follows HashMap iteration.
        for ((key,value) in userExperimentsMap) {
            val expObj = value
            expData += (if(expData.length!=0) "," else "") + (expObj.expName + ":" + expObj.version+ ":" +expObj.getChosenVariantIndex())

        }
        pendingValues["userExp"] = if (expData != "") expData else ""

        // User info keys are added last and can replace sid, cli or userExp.
        for ((key,value) in gameUserInfoHashMap) {
            pendingValues.put(key.toString(),value.toString())
        }
        val extraData = hashMapOf<String, Any>()
        CruxLogger.info("crux.experiment_manager","Experiment- Update UserExperiments: ${pendingValues}")
        val shallowMap = mutableMapOf<String, Any>()
        shallowMap["syncId"] = syncId
        shallowMap["gameUserInfoHashMap"] = gameUserInfoHashMap

        try {

            var expSession = ExperimentSession()
            expSession.apply {
                url=apiKey
                action=updateAction
                controller=userExpSource
                this.responseData=shallowMap
                this.data=HashMap<String, Any?>(pendingValues)
                callback = ::experimentsSyncRespHandler
                GameBridge.instance?.bridgeSpecific?.let { it.trackCounter("debug", "experiment", "userExp_update", "", "", "", "", "0", "") }
                sendRequest()
            }

        } catch (err: Exception) {
            ErrorLogger.log("error while updateUserExpObject ", err, "crux.experiment_manager")
            ErrorReporter.report(GameBridge, err)
        }
    }

    /**
     * Snapshot sent with load and fetch notifications; localDataAvailable mirrors loaded.
     */
    private fun buildStateJson(): JsonObject {
        return buildJsonObject {
            put("lastUserExpUpdateAt", lastUserExpUpdateAt)
            put("localDataAvailable", loaded)
            put("lastGameExpUpdate", lastGameExpUpdate)
            put("restoreExpOnLogin", restoreExpOnLogin)
        }
    }

    companion object {
        /**
         * Parses items split by ";", each with at least six ":" fields: name, version, an unread
         * third field, androidSwitch, iosSwitch, and a bracketed number list that yields one
         * Variant per number with its index. "btn:3:0:1:0:[0.5,0.5]" gives btn version "3",
         * androidSwitch 1, iosSwitch 0, and variants (0, 0.5) and (1, 0.5). A later item with the
         * same name replaces the earlier one; too few fields or non-numeric values throw to the
         * caller.
         */
        private fun parseExperimentsString(str: String): MutableMap<String, Experiment> {
            var experiments = mutableMapOf<String, Experiment>()
            var expStrArr = str.split(";")
            for (i in expStrArr) {
                if (i.length == 0) {
                    continue
                }
                var expArr= i.split(":")
                var runtimesConfig = mutableListOf<Variant>()
                // Drops the first and last character, the brackets, before splitting on commas.
                var config = expArr[5].substring(1, expArr[5].length - 1)
                var runtimesConfigArr = config.split(",")
                for (i in 0..runtimesConfigArr.size - 1) {
                    runtimesConfig.add(Variant(i,runtimesConfigArr[i].toDouble()))
                }
                var expObj = Experiment(
                        expName = expArr[0],
                        version = expArr[1],
                        chosenVariant = "0",
                        gaDim = 0,
                        androidSwitch = expArr[3].toInt(),
                        iosSwitch = expArr[4].toInt(),
                        variant = runtimesConfig.toList()
                    )
                experiments.put(expArr[0], expObj)
            }
            return experiments
        }
    }
}
