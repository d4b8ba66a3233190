/*
 * Routes Flutter channel calls for the runtime module to a RuntimeBridge, which is given
 * FlutterRuntimeCallbacks when the router is built. handleRoute splits the method name at dots,
 * checks that the second part names this module, and dispatches on the third part. Exceptions from
 * the bridge are logged and reported to analytics, and the call is then answered with "". Invalid
 * methods are only logged and return without an answer.
 */
package app.runtime

import android.app.Activity
import android.content.Context
import crux.GameBridge
import crux.bridge.BaseRouter
import evtavio.runtime.RuntimeBridge
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import R.CruxBridge

/**
 * Handles channel methods shaped like "<prefix>.runtime.<action>"; the runtime data goes back to
 * Dart as crux.runtime.* messages.
 */
class RuntimesRouter : BaseRouter() {
    var moduleName = "runtime"
    val tags = "crux.runtimes"

    var runtime = RuntimeBridge()

    init {
        runtime.initialiseCallbacks(FlutterRuntimeCallbacks())
    }

    fun handleRoute(context: Context, activity: Activity, call: MethodCall, result: MethodChannel.Result) {
        CruxBridge.accessor.log.debug(tags, "inside runtimesrouter with method ${call.method}")
        // For example, "crux.runtime.fetchNewRuntimeFile" splits into crux, runtime and
        // fetchNewRuntimeFile. Fewer than three parts, or another module name, is rejected.
        val methodSplit = call.method.split(".")
        if (methodSplit.size < 3 || methodSplit[1] != moduleName) {
            logInvalidMethod(call.method)
            return
        }

        try {
            when (methodSplit[2]) {
                "initialiseModule" -> {
                    val config = call.argument<Map<String, Any?>>("config") ?: mapOf()
                    // The value is turned into text as it is, so a missing syncId becomes the
                    // string "null".
                    val syncId = call.argument<Any>("syncId").toString()
                    runtime.initialiseModule(config, syncId)
                }
                "fetchNewRuntimeFile" -> runtime.fetchNewRuntimeFile((call.argument<Any>("lu") as? Number)?.toInt() ?: 0)
                "retryLoadRuntimeOnBridge" -> runtime.retryLoadRuntimeOnBridge()
                else -> {
                    logInvalidMethod(call.method)
                    return
                }
            }
        } catch (e: Exception) {
            CruxBridge.accessor.log.error(tags, "Error in attempt to bridge.${methodSplit[2]}")
            GameBridge.instance.bridgeSpecific.analyticsLogException(e)
        }
        // Reached after success or after a caught failure, so Dart's call completes with "" either
        // way.
        result.success("")
    }
}
