/*
 * Routes Flutter MethodChannel calls named "ComplianceBridge.<action>" to a single Compliance
 * instance. handleRoute splits the method name on dots, checks the prefix, and maps each known
 * action to one Compliance call. Unknown or malformed routes are answered with notImplemented.
 * Known ones are answered with an empty string right after the call.
 */
package app.compliance

import compliance.Compliance
import R.CruxBridge
import crux.bridge.BaseRouter
import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ComplianceRouter : BaseRouter() {


    private val channel: String = "ComplianceBridge"

    var compliance =  Compliance()

    fun handleRoute(
        context: Context,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val route = call.method
        CruxBridge.accessor.log.debug("")

        // For example, "ComplianceBridge.initialise" splits into two parts. Segments after the
        // second are ignored, so "ComplianceBridge.initialise.x" still matches.
        val methodParts = route.split(".")
        CruxBridge.accessor.log.debug(message = "Inside ComplianceRouter.handleRoute with method : $methodParts")

        // A route with no dot, or with a different prefix, is logged and answered notImplemented,
        // and no compliance call is made.
        if (methodParts.size < 2) {
            logInvalidMethod(route)
            result.notImplemented()
            return
        }

        if (methodParts[0] != channel) {
            logInvalidMethod(route)
            result.notImplemented()
            return
        }

        when (methodParts[1]) {
            "getTCStringInCallback" -> {
                compliance.getTCStringInCallback()
            }
            "initialiseCMP" -> {
                compliance.initialiseCMP()
            }
            "showCMPFirstLayer" -> {
                compliance.showCMPFirstLayer()
            }
            "showCMPSecondLayer" -> {
                compliance.showCMPSecondLayer()
            }
            "initialise" -> {
                // Missing or null arguments become empty strings and are passed on unchanged.
                val userId  = call.argument<String>("sI") ?: ""
                val appId  = call.argument<String>("rI") ?: ""
                compliance.initialise(userId, appId)
            }
            else -> {
                logInvalidMethod(route)
                result.notImplemented()
                return
            }
        }
        // The outcome itself reaches Dart later, as a message on the channel.
        result.success("")
    }
}
