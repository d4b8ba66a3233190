package app.experiments

import app.core.CruxNativeResponse
import app.callbacks.ExperimentCallbacks
import R.CruxSdkCalraTroPlugin

/**
 * Each callback turns the response into a JSON string and pushes it to Flutter on the method
 * channel. Each callback has its own method name, and the Dart side has to listen for exactly that
 * string.
 */
class FlutterExperimentsCallbacks : ExperimentCallbacks() {
    override fun postExperimentsFetch(cruxNativeResponse: CruxNativeResponse) {
        val jsonObject = cruxNativeResponse.toJsonObject()
        // Send data to Flutter upon performing certain operation.
        val jsonString = jsonObject.toString()
        // The fetch and load names end in "Callback", but the two update names do not, so keep
        // each name exactly as it is written.
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.experiments.postExperimentsFetchCallback", jsonString)
    }

    override fun postExperimentsLoad(cruxNativeResponse: CruxNativeResponse) {
        val jsonObject = cruxNativeResponse.toJsonObject()
        // Send data to Flutter upon performing certain operation.
        val jsonString = jsonObject.toString()
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.experiments.postExperimentsLoadCallback", jsonString)
    }

    override fun updateExperimentsParams(cruxNativeResponse: CruxNativeResponse) {
        val jsonObject = cruxNativeResponse.toJsonObject()
        // Send data to Flutter upon performing certain operation.
        val jsonString = jsonObject.toString()
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.experiments.updateExperimentsParams", jsonString)
    }

    override fun updateUserExperimentsMap(cruxNativeResponse: CruxNativeResponse) {
        val jsonObject = cruxNativeResponse.toJsonObject()
        // Send data to Flutter upon performing certain operation.
        val jsonString = jsonObject.toString()
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.experiments.updateUserExperimentsMap", jsonString)
    }
}
