/*
 * Forwards each runtime callback to Flutter: every override turns the CruxNativeResponse into a
 * JSON string and sends it over the plugin's method channel under its own method name.
 */
package app.runtime

import R.CruxSdkCalraTroPlugin
import app.callbacks.RuntimeCallbacks
import app.core.CruxNativeResponse

class FlutterRuntimeCallbacks : RuntimeCallbacks() {
    /**
     * The payload is the JSON object's text form, so the receiving side gets a string to parse,
     * not a map.
     */
    override fun updateRuntimeMap(cruxNativeResponse: CruxNativeResponse) =
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel(
            "crux.runtime.updateRuntimeMap",
            cruxNativeResponse.toJsonObject().toString()
        )

    override fun postRuntimeLoad(cruxNativeResponse: CruxNativeResponse) =
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel(
            "crux.runtime.postRuntimeLoadCallback",
            cruxNativeResponse.toJsonObject().toString()
        )

    override fun postRuntimeSave(cruxNativeResponse: CruxNativeResponse) =
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel(
            "crux.runtime.postRuntimeSaveCallback",
            cruxNativeResponse.toJsonObject().toString()
        )
}
