package app.callbacks

import app.core.CruxNativeResponse

/**
 * Where the experiment engine sends its results (to Dart, through FlutterExperimentsCallbacks).
 */
abstract class ExperimentCallbacks {
    abstract fun postExperimentsFetch(cruxNativeResponse: CruxNativeResponse)

    abstract fun postExperimentsLoad(cruxNativeResponse: CruxNativeResponse)

    abstract fun updateExperimentsParams(cruxNativeResponse: CruxNativeResponse)

    abstract fun updateUserExperimentsMap(cruxNativeResponse: CruxNativeResponse)
}
