/*
 * Answers lookups of a user's chosen experiment variants and per-variant parameters from an
 * experiment engine's maps, and forwards fetch, load and sync calls to that engine.
 * initialiseModule copies settings from a config map, parses a hard-coded experiments file, and
 * appends each entry's androidInfo to defaultExperiments and its iosInfo to alternateExperiments.
 * It then loads user experiments and marks the engine enabled, which retryLoadExperimentOnBridge
 * requires before it sends anything.
 */
package app.experiment

import errors.ErrorLogger
import errors.ErrorReporter
import app.experiments2.ExperimentManager as ExperimentEngine
import app.callbacks.ExperimentCallbacks
import app.modules.ModuleId
import app.utils.CruxLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ExperimentManager() {
    @JvmField
    var manager: ExperimentEngine = ExperimentEngine();
    fun doesExpExist(expName: String): Boolean {
        return manager.userExperimentsMap.containsKey(expName);
    }

    fun fetchUserExp(
        syncId: String, gameUserInfoHashMap: MutableMap<String, String>,
        forceSync: Boolean = false, retryCount: Int = 0
    ) {
        manager.fetchUserExperiments(syncId, gameUserInfoHashMap, forceSync, retryCount);
    }

    /**
     * An unknown experiment returns 0, so callers cannot tell it apart from one whose chosen
     * variant is 0.
     */
    fun getChosenVariant(expName: String): Int {
        return if (manager.userExperimentsMap.containsKey(expName)) {
            manager.userExperimentsMap[expName]!!.getChosenVariantIndex();
        } else {
            0;
        }
    }

    /**
     * Builds a fresh snapshot. For example, an experiment on variant 2 maps to "2". Later changes
     * to the engine's map are not reflected in it.
     */
    fun getExpMap(): Map<String, String> {
        val map = mutableMapOf<String, String>();
        for (exp in manager.userExperimentsMap) {
            map[exp.key] = exp.value.getChosenVariantIndex().toString();
        }
        return map;
    }

    /**
     * Returns the element of the paramKey list at the chosen variant index, as a string. It falls
     * back to defaultVal when the experiment is missing from either map, when it has no params or
     * no such list, or when the index is out of range. For example, the list [10, 20, 30] with
     * variant 1 gives "20", and variant 3 gives defaultVal.
     */
    fun getExperimentsParams(expName: String, paramKey: String, defaultVal: String): String {
        return if (manager.userExperimentsMap.containsKey(expName) && manager.experimentParams.containsKey(
                expName
            )
        ) {
            val params = manager.experimentParams[expName]?.params;
            if (params != null) {
                // A value under paramKey that is not a List throws ClassCastException instead of
                // returning defaultVal.
                val paramList = params[paramKey] as List<Any>?;
                if (paramList != null) {
                    val currentVariant: Int;
                    if (manager.userExperimentsMap.containsKey(expName)) {
                        currentVariant =
                            manager.userExperimentsMap[expName]!!.getChosenVariantIndex();
                    } else {
                        currentVariant = 0;
                    }
                    // Rejects both negative indexes and indexes past the end of the list.
                    if (currentVariant >= 0 && currentVariant < paramList.count()) {
                        paramList[currentVariant].toString()
                    } else defaultVal
                } else defaultVal
            } else defaultVal
        } else defaultVal;
    }

    fun initialiseCallbacks(cbs: ExperimentCallbacks) {
        manager.callbacks = cbs;
    }

    fun initialiseModule(
        config: Map<String?, Any?>,
        syncId: String, gameUserInfoHashMap: MutableMap<String, String>
    ) {
        // A missing or wrongly typed key throws here, before the file is read or the engine is
        // enabled.
        manager.apiKey = config["workerURL"] as String;
        manager.syncIntervalMs = config["syncInterval"] as Int;
        manager.hardCodedExpFilePath = config["hardCodedExpFilePath"] as String;
        CruxLogger.info("crux.experiment_manager", "inside readHardCodedExpFromLocal");
        val filePath = manager.hardCodedExpFilePath;
        var fileContents = "";
        try {
            // Both branches make the same readString call; only the log message differs.
            if (filePath.contains("assets")) {
                // Read from assets
                CruxLogger.debug(
                    "crux.experiment_manager",
                    "readHardCodedExpFromLocal : trying to read data from assets"
                );
                fileContents = manager._fileManager.readString(filePath);
            } else {
                // Read from string storage
                CruxLogger.debug(
                    "crux.experiment_manager",
                    "readHardCodedExpFromLocal : trying to read data from string storage"
                );
                fileContents = manager._fileManager.readString(filePath);
            }
        } catch (e: Exception) {
            ErrorLogger.logError(
                "error while reading readHardCodedExpFromLocal ",
                e,
                "crux.experiment_manager"
            )
            ErrorReporter.reportException(ModuleId.EXPERIMENT_MANAGER, e)
        }

        if (fileContents.length > 0) {
            CruxLogger.debug(
                "crux.experiment_manager",
                "readHardCodedExpFromLocal : reading data from string storage, " + fileContents
            )
            try {
                // The file must hold a JSON array of objects. Anything else throws and is caught
                // below.
                val hardCodedExpInfo = Json.parseToJsonElement(
                    fileContents
                ).jsonArray;

                // Each platform's info is collected as "expname:info" entries joined by ';'
                for (value in hardCodedExpInfo) {
                    val expell = value.jsonObject["expname"]
                    var expName = expell?.jsonPrimitive?.contentOrNull

                    // A missing or JSON-null expname becomes empty and the entry is skipped.
                    if (expName == null) {
                        expName = "";
                    }
                    if (expName.length == 0) {
                        continue;
                    }
                    val androidell = value.jsonObject["androidInfo"]
                    var androidExpInfo = androidell?.jsonPrimitive?.contentOrNull
                    if (androidExpInfo == null) {
                        androidExpInfo = "";
                    }

                    // For example, "a" with "x" appends "a:x", and a later "b" with "y" gives
                    // "a:x;b:y". The separator is added only when the string is already non-empty.
                    if (androidExpInfo.length > 0) {
                        androidExpInfo = expName + ":" + androidExpInfo
                        if (manager.defaultExperiments.length != 0) {
                            manager.defaultExperiments =
                                manager.defaultExperiments + ";" + androidExpInfo;
                        } else {
                            manager.defaultExperiments = androidExpInfo;
                        }
                    }
                    val iosell = value.jsonObject["iosInfo"]
                    var iOSExpInfo = iosell?.jsonPrimitive?.contentOrNull
                    if (iOSExpInfo == null) {
                        iOSExpInfo = "";
                    }

                    // iosInfo follows the same rule into alternateExperiments, so an entry can add
                    // to either string, both or neither.
                    if (iOSExpInfo.length > 0) {
                        iOSExpInfo = expName + ":" + iOSExpInfo
                        if (manager.alternateExperiments.length != 0) {
                            manager.alternateExperiments =
                                manager.alternateExperiments + ";" + iOSExpInfo;
                        } else {
                            manager.alternateExperiments = iOSExpInfo;
                        }
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError(
                    "error while reading hardCodedExpInfo in readHardCodedExpFromLocal",
                    e,
                    "crux.experiment_manager"
                )
                ErrorReporter.reportException(ModuleId.EXPERIMENT_MANAGER, e)
            }
        }
        CruxLogger.debug("crux.experiment_manager", "done readHardCodedExpFromLocal")
        // This runs whether or not the file was read. Because enabled is set only after it
        // returns, a throwing load leaves the engine disabled.
        this.loadUserExperiments(syncId, gameUserInfoHashMap);
        manager.enabled = true;
    }

    fun loadUserExperiments(syncId: String, gameUserInfoHashMap: MutableMap<String, String>) {
        manager.loadUserExperiments(syncId, gameUserInfoHashMap);
    }

    fun retryLoadExperimentOnBridge() {
        // Sending is skipped until initialiseModule has finished and set enabled.
        if (manager.initialized && manager.enabled) {
            manager.sendUserExperimentsMapToBridge();
        }
    }

    fun syncGameExperiments(syncId: String, forceSync: Boolean, gameUserInfoHashMap: MutableMap<String, String>) {
        manager.syncGameExperiments(syncId, forceSync, gameUserInfoHashMap);
    }
}
