package app.callbacks

import app.core.CruxNativeResponse

/**
 * Where the runtime manager sends its results (to Dart, through FlutterRuntimeCallbacks).
 */
abstract class RuntimeCallbacks {
    abstract fun updateRuntimeMap(cruxNativeResponse: CruxNativeResponse)

    abstract fun postRuntimeLoad(cruxNativeResponse: CruxNativeResponse)

    abstract fun postRuntimeSave(cruxNativeResponse: CruxNativeResponse)
}
