/*
 * Gates read access to experiment data behind one on/off flag. When the flag is off, each method
 * logs a debug line and returns a fixed fallback. Otherwise it forwards the call unchanged to the
 * experiment manager reached through the plugin's bridge_vt.experimentsRouter.
 */
package app.experiments

import R.CruxBridge
import R.CruxSdkCalraTroPlugin

/**
 * isModuleEnable is mutable and read on every call, so changing it affects later calls on the same
 * instance.
 */
class ExperimentsModule(var isModuleEnable: Boolean = false) {
    fun doesExpExist(experimentName: String): Boolean {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "Experiment Module is not enable")
            return false
        }
        return CruxSdkCalraTroPlugin.bridge_vt.experimentsRouter.experiments.doesExpExist(experimentName)
    }

    fun getChosenVariant(experimentName: String): Int {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "Experiment Module is not enable")
            // A disabled module returns 0, which callers cannot tell apart from a real variant
            // numbered 0.
            return 0
        }
        return CruxSdkCalraTroPlugin.bridge_vt.experimentsRouter.experiments.getChosenVariant(experimentName)
    }

    fun getExpMap(): Map<String, String> {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "Experiment Module is not enable")
            return mutableMapOf()
        }
        return CruxSdkCalraTroPlugin.bridge_vt.experimentsRouter.experiments.getExpMap()
    }

    fun getExperimentsParams(experimentName: String, paramKey: String, defaultVal: String): String {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "Experiment Module is not enable")
            // When disabled, this returns the empty string, not defaultVal.
            return ""
        }
        return CruxSdkCalraTroPlugin.bridge_vt.experimentsRouter.experiments.getExperimentsParams(experimentName, paramKey, defaultVal)
    }
}
