/*
 * Routes Flutter method-channel calls named "<prefix>.<module>.<action>" to a TrackBridge built
 * with the filter flag. Each action's arguments are pulled from the MethodCall, and the reply goes
 * back on the Result.
 */
package app.tracking

import android.app.Activity
import android.content.Context
import crux.bridge.BaseRouter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import track.bridge.TrackBridge

/**
 * Handles "<prefix>.track.<method>" method calls.
 */
class TrackChannelHandler(val trFilterEnable: Boolean) : BaseRouter() {
    /**
     * Compared with the second dot-separated segment of each method name; any other value makes
     * the call invalid.
     */
    @JvmField
    var moduleName = "track"
    var track = TrackBridge(trFilterEnable)

    fun handleRoute(
        context: Context,
        activity: Activity,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // For example, "crux.track.save" splits into three parts and selects "save"; segments past
        // the third are ignored.
        val parts = call.method.split(".")
        if (parts.size < 3 || parts[1] != moduleName) {
            logInvalidMethod(call.method)
            return
        }

        // trackEntries and getLastNTrackingStr reply with their result; the others with null once
        // the call is handed on.
        when (parts[2]) {
            "trackEntries" -> {
                val entries = call.argument<List<Map<String?, String?>>>("trackEntries")
                // Only a Boolean true counts, so a missing or non-Boolean value gives false. The
                // "force" argument is what fills the second parameter here.
                val fromServerAck = call.argument<Any>("force") == true
                result.success(track.trackEntries(entries, fromServerAck))
            }
            "trackEntryImmediate" -> {
                @Suppress("UNCHECKED_CAST")
                val entry = call.argument<Map<String?, String?>>("trackingEntry")
                track.trackEntryImmediate(entry)
                result.success(null)
            }
            "updateCountry" -> {
                // A missing argument becomes the string "null", since calling toString on null
                // yields that in Kotlin.
                val country = call.argument<Any>("country").toString()
                track.updateCountry(country)
                result.success(null)
            }
            "syncTracking" -> {
                // Each flag reads as true only when its argument is exactly true.
                val fromServerAck = call.argument<Any>("fromServerAck") == true
                val sendAllSessionData = call.argument<Any>("force") == true
                // Absent IDs are passed on as the string "null".
                val refId = call.argument<Any>("refId").toString()
                val psId = call.argument<Any>("psId").toString()
                track.syncTracking(fromServerAck, sendAllSessionData, refId, psId)
                result.success(null)
            }
            "getLastNTrackingStr" -> {
                val refId = call.argument<Any>("refId").toString()
                result.success(track.getLastNTrackingStr(refId))
            }
            "sendUpdateToDauMapping" -> {
                @Suppress("UNCHECKED_CAST")
                val userMap = call.argument<Map<String?, String?>>("trackingEntry")
                track.sendUpdateToDauMapping(userMap)
                result.success(null)
            }
            "save" -> {
                track.save()
                result.success(null)
            }
            else -> logInvalidMethod(call.method)
        }
    }
}
