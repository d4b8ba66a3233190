/*
 * Dispatches experiment calls arriving over a Flutter method channel to an ExperimentManager.
 * handleRoute accepts method names shaped as prefix.experiment.action and sends anything else to
 * logInvalidMethod. It then unpacks the call arguments, converts the user-info map to strings and
 * hands everything to the manager. The manager is created with the router and at once given
 * FlutterExperimentsCallbacks, which push fetch, load and parameter-update results back to Flutter
 * as JSON strings. Only initialiseModule and syncGameExperiments reply through result; every other
 * action finishes without replying.
 */
package app.experiments

import android.app.Activity
import android.content.Context
import app.experiment.ExperimentManager
import crux.GameBridge
import crux.bridge.BaseRouter
import R.CruxBridge
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExperimentsRouter : BaseRouter() {
    /**
     * This is matched against the second dot-separated segment of the method name.
     */
    var moduleName = "experiment"
    val tags = "crux.experiments"

    /**
     * init registers callbacks only on the first manager, so a manager assigned here later starts
     * without FlutterExperimentsCallbacks unless they are registered again.
     */
    var experiments = ExperimentManager()

    init {
        experiments.initialiseCallbacks(FlutterExperimentsCallbacks())
    }

    fun handleRoute(context: Context, activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        CruxBridge.accessor.log.debug(tags, "inside experimentsrouter with method ${call.method}")
        // For example, "x.experiment.fetchUserExp" splits into ["x", "experiment",
        // "fetchUserExp"]. The first segment is never checked, and segments after the third are
        // ignored.
        val methodSplit = call.method.split(".")
        if (methodSplit.size < 3) {
            logInvalidMethod(call.method)
            return
        }
        if (methodSplit[1] != moduleName) {
            logInvalidMethod(call.method)
            return
        }

        when (methodSplit[2]) {
            "fetchUserExp" -> {
                // Fetch user experiments.
                try {
                    // Each key and value is rendered through a string template, so null becomes
                    // "null". If two keys render to the same string, associate keeps the later
                    // entry.
                    val gameUserInfoInfoHashMap = call.argument<Map<String?, Any?>>("gameUserInfoHashMap")?.entries?.associate { "${it.key}" to "${it.value}" }?.toMutableMap()
                    // Any?.toString() turns a missing syncId into the string "null" instead of
                    // throwing.
                    val syncId = call.argument<Any>("syncId").toString()
                    // Comparing with true maps both a missing value and false to false.
                    val reloadExpOnLogin = call.argument<Boolean>("reloadExpOnLogin") == true
                    val userExpUpdateTime = call.argument<Int>("userExpUpdateTime") ?: 0
                    // Without the user-info map, the manager is not called, and only a debug line
                    // records the attempt.
                    if (gameUserInfoInfoHashMap != null) {
                        CruxBridge.accessor.log.info(
                            tags,
                            "bridge.fetchUserExp called with syncId, reloadExpOnLogin, userExpUpdateTime and gameUserInfoInfoHashMap : $syncId, $reloadExpOnLogin, $userExpUpdateTime, $gameUserInfoInfoHashMap",
                        )
                        experiments.fetchUserExp(syncId, gameUserInfoInfoHashMap, reloadExpOnLogin, userExpUpdateTime)
                    } else {
                        CruxBridge.accessor.log.debug(
                            tags,
                            "bridge.fetchUserExp called with syncId, reloadExpOnLogin, userExpUpdateTime and null gameUserInfoInfoHashMap: $syncId, $reloadExpOnLogin, $userExpUpdateTime",
                        )
                    }
                    CruxBridge.accessor.log.debug(tags, "Done with attempt to bridge.fetchUserExp")
                } catch (e: Exception) {
                    CruxBridge.accessor.log.error(tags, "Error in attempt to bridge.fetchUserExp")
                    // The exception goes to analytics and is swallowed; the Flutter side gets no
                    // reply here.
                    GameBridge.instance.bridgeSpecific.analyticsLogException(e)
                }
            }

            "initialiseModule" -> {
                // Initialise the experiments module on the main thread.
                try {
                    // The work runs in a coroutine on the main dispatcher, so handleRoute returns
                    // before it finishes and the reply is sent from inside the coroutine. The
                    // outer catch only sees failures while launching.
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val gameUserInfoInfoHashMap = call.argument<Map<String?, Any?>>("gameUserInfoHashMap")?.entries?.associate { "${it.key}" to "${it.value}" }?.toMutableMap()
                            val config = call.argument<Map<String?, Any?>>("config")
                            val syncId = call.argument<Any>("syncId").toString()
                            // Initialisation needs both the user-info map and config; if either is
                            // missing, it is skipped but still answered with success.
                            if (gameUserInfoInfoHashMap != null && config != null) {
                                CruxBridge.accessor.log.info(
                                    tags,
                                    "bridge.fetchUserExp called with syncId, reloadExpOnLogin, userExpUpdateTime and gameUserInfoInfoHashMap : $syncId, $config, $gameUserInfoInfoHashMap",
                                )
                                // Unlike the user-info map, config is passed as received, with
                                // nullable keys and untouched values.
                                experiments.initialiseModule(config, syncId, gameUserInfoInfoHashMap)
                            } else {
                                CruxBridge.accessor.log.debug(tags, "bridge.initialiseModule called with syncId, null gameUserInfoInfoHashMap or null config: $syncId")
                            }
                            CruxBridge.accessor.log.debug(tags, "Done with attempt to bridge.initialiseModule")
                            // Finally return success response.
                            result.success("")
                        } catch (e: Exception) {
                            CruxBridge.accessor.log.error(tags, "Error in attempt to bridge.fetchUserExp")
                            GameBridge.instance.bridgeSpecific.analyticsLogException(e)
                            // A failure is also answered with success(""), so Flutter cannot tell
                            // from the reply whether initialisation ran.
                            result.success("")
                        }
                    }
                } catch (e: Exception) {
                    CruxBridge.accessor.log.error(tags, "Error in attempt to bridge.fetchUserExp")
                    GameBridge.instance.bridgeSpecific.analyticsLogException(e)
                    result.success("")
                }
            }

            "loadUserExperiments" -> {
                // Load user experiments.
                try {
                    val syncId = call.argument<Any>("syncId").toString()
                    val gameUserInfoInfoHashMap = call.argument<Map<String?, Any?>>("gameUserInfoHashMap")?.entries?.associate { "${it.key}" to "${it.value}" }?.toMutableMap()
                    if (gameUserInfoInfoHashMap != null) {
                        CruxBridge.accessor.log.info(
                            tags,
                            "bridge.loadUserExperiments called with syncId and gameUserInfoInfoHashMap : $syncId, $gameUserInfoInfoHashMap",
                        )
                        // The steps mirror fetchUserExp without the reload flag and update time. A
                        // missing map means no manager call and no reply.
                        experiments.loadUserExperiments(syncId, gameUserInfoInfoHashMap)
                    } else {
                        CruxBridge.accessor.log.debug(tags, "bridge.loadUserExperiments called with syncId and null gameUserInfoInfoHashMap : $syncId")
                    }
                    CruxBridge.accessor.log.debug(tags, "Done with attempt to bridge.loadUserExperiments")
                } catch (e: Exception) {
                    CruxBridge.accessor.log.error(tags, "bridge.Error in attempt to bridge.loadUserExperiments")
                    GameBridge.instance.bridgeSpecific.analyticsLogException(e)
                }
            }

            "retryLoadExperimentOnBridge" -> {
                // This branch has no try/catch, so an exception from the manager propagates to
                // whoever called handleRoute.
                experiments.retryLoadExperimentOnBridge()
            }

            "syncGameExperiments" -> {
                // Sync game experiments.
                try {
                    val gameUserInfoInfoHashMap = call.argument<Map<String?, Any?>>("gameUserInfoHashMap")?.entries?.associate { "${it.key}" to "${it.value}" }?.toMutableMap()
                    val syncId = call.argument<Any>("syncId").toString()
                    // A missing forceSync is treated as false.
                    val forceSync = call.argument<Boolean>("forceSync") == true
                    if (gameUserInfoInfoHashMap != null) {
                        CruxBridge.accessor.log.info(
                            tags,
                            "bridge.syncGameExperiments called with forceSync , syncId and gameUserInfoInfoHashMap : $forceSync, $syncId, $gameUserInfoInfoHashMap",
                        )
                        experiments.syncGameExperiments(syncId, forceSync, gameUserInfoInfoHashMap)
                    } else {
                        CruxBridge.accessor.log.debug(
                            tags,
                            "bridge.syncGameExperiments called with forceSync , syncId and null gameUserInfoInfoHashMap : $forceSync, $syncId}",
                        )
                    }
                    CruxBridge.accessor.log.debug(tags, "Done with attempt to bridge.syncGameExperiments")
                    // Finally return success response.
                    result.success("")
                } catch (e: Exception) {
                    CruxBridge.accessor.log.error(tags, "Error in attempt to bridge.syncGameExperiments")
                    GameBridge.instance.bridgeSpecific.analyticsLogException(e)
                    // Success, skip and failure all reply with the same empty string.
                    result.success("")
                }
            }

            else -> {
                // An unknown third segment, such as "x.experiment.unknown", is logged as invalid
                // and gets no reply.
                logInvalidMethod(call.method)
                return
            }
        }
    }
}
