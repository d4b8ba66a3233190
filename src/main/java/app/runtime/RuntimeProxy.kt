/*
 * Reads raw runtime values through the plugin bridge, only while the module is enabled. A miss
 * before any data is loaded triggers one initialisation with the stored config and a second
 * lookup; any exception is logged, reported to analytics and returned as null.
 */
package app.runtime

import R.CruxBridge
import R.CruxSdkCalraTroPlugin
import crux.GameBridge

class RuntimeProxy(
    var isModuleEnable: Boolean = false,
    runtimesConfig: Map<String, Any?>,
) {
    val runtimeConfig: Map<String, Any?> = runtimesConfig

    /**
     * Set only after the load and second lookup finish, even if the value is still null; if
     * initialiseModule throws, it stays false and the next miss loads again.
     */
    var isRuntimeDataLoaded = false
    fun getRawRuntimeString(runtimeKey: String): String? {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug("crux.runtimeProxy", "Runtime Module is not enable")
            return null
        }

        return try {
            val runtimeVal =
                CruxSdkCalraTroPlugin.bridge_vt.runtimesRouter.runtime.getRawRuntimeString(runtimeKey)
            if (runtimeVal == null && !isRuntimeDataLoaded) {
                // On the first miss, load the runtime data once and look the key up again.
                CruxSdkCalraTroPlugin.bridge_vt.runtimesRouter.runtime.initialiseModule(
                    runtimeConfig,
                    ""
                )
                val loadedVal = CruxSdkCalraTroPlugin.bridge_vt.runtimesRouter.runtime.getRawRuntimeString(
                    runtimeKey
                )
                isRuntimeDataLoaded = true
                loadedVal
            } else {
                runtimeVal
            }
        } catch (ex: Exception) {
            CruxBridge.accessor.log.error("crux.runtimeProxy", "Error while getting getRawRuntimeString on Bridge: $ex")
            // Bridge and load failures reach analytics before the caller just sees null.
            GameBridge.instance.bridgeSpecific.analyticsLogException(ex)
            null
        }
    }

    companion object
}
