/*
 * Parses a JSON string into a map and reads its "lu", "schema" and "config" entries. When "lu" is
 * newer than the receiver's lastTrFilterSyncTime, it rebuilds a map from schema key to filter
 * value to the set of config ids, and passes each config row to updateTrFilterExperiment along
 * with a working copy of trIdInfoMap. Only after every row succeeds does it install both maps on
 * the receiver, advance lastTrFilterSyncTime, call fireTrackingForTids("update") and then
 * saveTrFilterData, in that order. Any failure in that phase leaves the receiver's maps and sync
 * time as they were.
 */
package tracking

import crux.GameBridge
import app.core.SdkInfo
import errors.ErrorLogger
import errors.ErrorReporter
import app.utils.CruxLogger as DebugLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * Implements a function type, so an instance can be passed wherever a (String, Map) callback is
 * expected; the runtime argument is not read.
 */
class TrFilterConfigMapLoader(private val receiver: TrackingFiltration) : (String, Map<String, Any>) -> Unit {
    override operator fun invoke(data: String, runtime: Map<String, Any>) {
        DebugLogger.debug(receiver.logTag, "createTFExperimentMap $data", 4)
        // Empty input returns before parsing, so no receiver state changes.
        if (data.isEmpty()) {
            DebugLogger.debug(receiver.logTag, "createTFExperimentMap: Data is empty", 4)
            return
        }
        var runtimeData_lu = 0
        var runtimeData_schema: List<Map<String, Any?>>? = null
        var runtimeData_config: List<List<Any?>>? = null
        val runtimeMap: MutableMap<String, Any?> = mutableMapOf()
        try {
            val runtimeJson = Json.parseToJsonElement(data).jsonObject
            for ((k, v) in runtimeJson) {
                runtimeMap[k] = TrackingFiltration.jsonToValue(v)
            }
        } catch (e: Exception) {
            ErrorLogger.error("Error while decoding runtime JSON into map in loadDataIntoRuntime: ", e, receiver.logTag)
            ErrorReporter.report(GameBridge, e)
        }
        // A missing key or any value that is not an Int yields 0.
        runtimeData_lu = runtimeMap["lu"] as? Int ?: 0
        runtimeData_schema = runtimeMap["schema"] as? List<Map<String, Any?>>
        runtimeData_config = runtimeMap["config"] as? List<List<Any?>>
        if (runtimeData_lu > receiver.lastTrFilterSyncTime) {
            // A missing schema returns from invoke entirely, leaving lastTrFilterSyncTime
            // unchanged.
            val runtimeData_schemaKeys = runtimeData_schema?.map { kx -> kx["k"].toString() } ?: return
            runtimeData_config?.let { it ->
                receiver.configSize =
                    it.size
                val configMap: MutableMap<String, MutableMap<String, MutableSet<Int>>> = mutableMapOf()
                // Working copy, written back only at the end, so an exception mid-loop does not
                // leave receiver.trIdInfoMap half updated.
                val runtimeData_configMap = receiver.trIdInfoMap.toMutableMap()
                try {
                    for (config in it) {
                        DebugLogger.debug(receiver.logTag, "createTFExperimentMap config $config", 4)
                        // A row must have an index EVENT_TYPE_F, or it is skipped.
                        if (config.size <= receiver.EVENT_TYPE_F) {
                            DebugLogger.debug(
                                receiver.logTag,
                                "createTFExperimentMap config skipped as config size ${config.size} <= ${receiver.EVENT_TYPE_F} ",
                                4
                            )
                            continue
                        }
                        // These casts throw on non-Int cells, aborting the whole batch through the
                        // catch below rather than skipping the row.
                        val tfMappedEntryOppId = config[0] as Int
                        val tfMappedEntryOppSegment = config[receiver.EVENT_TYPE_A] as Int
                        // Going through toString accepts either a numeric or a string cell, so 0.5
                        // and "0.5" both give 0.5f; anything unparsable gives null and skips the
                        // row.
                        val tfMappedEntryOppSplit = config[receiver.EVENT_TYPE_F].toString().toDoubleOrNull()?.toFloat()
                        val tfMappedEntryOppActive = config[receiver.EVENT_TYPE_D] as Int
                        // Only exactly 1 counts as true.
                        val tfMappedEntryOppUseRealMap = (config[receiver.EVENT_TYPE_E] as Int) == 1
                        if (tfMappedEntryOppSplit == null) {
                            DebugLogger.debug(
                                receiver.logTag, "Config is null : $tfMappedEntryOppId : ${SdkInfo.getNativeSdkVersion()} : $tfMappedEntryOppSplit : $tfMappedEntryOppActive : $tfMappedEntryOppUseRealMap : $tfMappedEntryOppSplit",
                                4
                            )
                            continue
                        }
                        receiver.updateTrFilterExperiment(
                            tfMappedEntryOppId,
                            tfMappedEntryOppSegment,
                            tfMappedEntryOppSplit,
                            tfMappedEntryOppActive,
                            tfMappedEntryOppUseRealMap,
                            runtimeData_configMap
                        )
                        val propList = config

                        // Each column index i is named by runtimeData_schemaKeys[i], so the schema
                        // must have an entry at every index up to EVENT_TYPE_C or the lookup
                        // throws.
                        for (i in receiver.EVENT_TYPE_B..receiver.EVENT_TYPE_C) {
                            val argsIter: List<String> =
                                when (val listItem = propList.getOrNull(i)) {
                                    is String -> listItem.split(",")
                                    is Double -> listOf(listItem.toString())
                                    else -> {
                                        continue
                                    }
                                }
                            val schemaSnapshotItem = configMap[runtimeData_schemaKeys[i]] ?: mutableMapOf()
                            for (a in argsIter) {
                                if (!schemaSnapshotItem.containsKey(a)) {
                                    schemaSnapshotItem[a] = mutableSetOf()
                                }
                                schemaSnapshotItem[a]?.add(tfMappedEntryOppId)
                            }
                            configMap[runtimeData_schemaKeys[i]] = schemaSnapshotItem
                        }
                        // Values listed under "*" apply to every other value of the same key
                        for ((key, value) in configMap) {
                            val wildcardIds = (value["*"])?.toMutableSet()
                            if (wildcardIds != null) {
                                for ((kxx, vxx) in value) {
                                    if (kxx == "*") {
                                        continue
                                    }
                                    value[kxx] = vxx.union(wildcardIds).toMutableSet()
                                }
                            }
                        }
                    }
                    // Copies are installed first so fireTrackingForTids and saveTrFilterData see
                    // the new maps.
                    receiver.trFilterConfigMap = configMap.toMutableMap()
                    receiver.trIdInfoMap = runtimeData_configMap.toMutableMap()
                    // The sync time advances only here, after a fully successful build.
                    receiver.lastTrFilterSyncTime = runtimeData_lu
                    receiver.fireTrackingForTids("update")
                    receiver.saveTrFilterData()
                    DebugLogger.debug(receiver.logTag, "createTFExperimentMap 2 ${receiver.trFilterConfigMap} ", 4)
                    DebugLogger.debug(receiver.logTag, "createTFExperimentMap 3 ${receiver.trIdInfoMap} ", 4)
                } catch (e: Exception) {
                    // Only logged, not reported; the sync time stays old, so a later call with the
                    // same "lu" rebuilds again.
                    ErrorLogger.error("Exception when creating TFExperimentMap. ", e, receiver.logTag)
                }
            }
        } else {
            // Equal timestamps also land here, so reloading identical data is a no-op.
            DebugLogger.debug(receiver.logTag, "createTFExperimentMap: No update needed. ${receiver.lastTrFilterSyncTime} : $runtimeData_lu", 4)
        }
    }
}
