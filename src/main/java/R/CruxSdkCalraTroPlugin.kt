/*
 * Bridges the Flutter method channel "crux_sdk_flutter_bridge" to native handlers. Engine
 * attachment creates the channel and captures the application context, and activity attachment
 * stores the activity; both are kept in companion-object state shared by all plugin instances.
 * Incoming calls are sent by method-name prefix to a compliance router or a vitals bridge, each
 * given that context and activity, while two version queries are answered directly. initialise
 * must run before routed calls, and engine attachment must come before any native-to-Flutter send.
 */
package R

import android.app.Activity
import android.content.Context
import android.os.Build
import app.compliance.ComplianceRouter
import app.core.SdkInfo
import crux.GameBridge
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap
import vitals.VitalsBridge

class CruxSdkCalraTroPlugin() : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    companion object {
        val tag: String = "crux.CruxSdkCalraTroPlugin"

        /**
         * Set only by initialise, so compliance calls made before it throw, and onMethodCall turns
         * that into an error reply.
         */
        lateinit var bridge_cr: ComplianceRouter
        var activity: Activity? = null
            private set
        var context: Context? = null
            private set
        private lateinit var channel: MethodChannel

        /**
         * Stays unset when the configuration has no vitals section, so Vitals calls then end in
         * the catch block's error reply.
         */
        lateinit var bridge_vt: VitalsBridge


        /**
         * Each call builds a fresh router, and a call with null vitals keeps any vitals bridge
         * made earlier.
         */
        fun initialise(cruxConfig: CruxConfiguration) {
            bridge_cr = ComplianceRouter()
            if (cruxConfig.vitals != null) {
                bridge_vt = VitalsBridge(cruxConfig.vitals!!)
            }
        }

        /**
         * Needs channel to be set by onAttachedToEngine first, and the argument string is passed
         * to Flutter unchanged.
         */
        fun sendDataToFlutterViaMethodChannel(method: String, argumentsStr: String) {
            channel.invokeMethod(method, argumentsStr)
            CruxBridge.accessor.log.info(message = "calling method $method with arguments $argumentsStr")
        }

    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        CruxBridge.accessor.log.info(message = "inside onAttachedToActivity")
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "crux_sdk_flutter_bridge")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext

        CruxBridge.accessor.log.info(message = "onAttachedToEngine called")

    }

    // Called by ActivityAware when the plugin is detached from the activity
    override fun onDetachedFromActivity() {
        CruxBridge.accessor.log.info(message = "inside onDetachedFromActivity")

    }

    override fun onDetachedFromActivityForConfigChanges() {
        CruxBridge.accessor.log.info(message = "inside onDetachedFromActivityForConfigChanges")

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        CruxBridge.accessor.log.debug(message = "onMethodCall called with method : ${call.method}")
        try {
            // The prefix checks ignore case, so "vitals.x" routes like "Vitals.x", and a name that
            // matches nothing gets notImplemented.
            if (call.method == "getPlatformVersion") {
                // We receive a getPlatformVersion request from Flutter
                result.success("Android ${Build.VERSION.RELEASE}")
            } else if (call.method.startsWith("ComplianceBridge.", true)) {
                // ComplianceRouter takes care of handling Compliance Methods and returning to Flutter.
                bridge_cr.handleRoute(context!!, activity!!, call, result)
            } else if (call.method.startsWith("Vitals.", true)) {
                // VitalsBridge takes care of handling Vitals Methods and returning to Flutter.
                bridge_vt.handleRoute(context!!, activity!!, call, result)
            } else if (call.method == "getNativeSdkVersion") {
                result.success(SdkInfo.getNativeSdkVersion())
            } else {
                result.notImplemented()
            }
        } catch (e: Exception) {
            // Any exception from routing, such as a null context or activity or an unset bridge,
            // is logged as an analytics event and returned as a Flutter error.
            val propertiesMap: MutableMap<String, String> = HashMap()
            propertiesMap["Source"] = "CruxSdkCalraTroPlugin.onMethodCall"
            propertiesMap["Call.method"] = call.method
            propertiesMap["Kind"] = "Exception"
            GameBridge.instance.bridgeSpecific.analyticsLogEvent("Exception",propertiesMap)
            result.error("Exception", e.message, null)
        }
    }

    /**
     * Restores the activity after a configuration change.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
}
