/*
 * Holds one process-wide game bridge in a companion object and sets it up once. init builds the
 * GameBridge, stores the game-specific object, turns the configuration into module enable flags
 * held in a Modules instance, and hands the configuration to CruxHolder. It then marks itself done
 * and reports the flags through a debug counter. onAppPause and save check isInitDone and the
 * tracking flag before touching the lateinit state, so calls made before init or with tracking off
 * do nothing. setContext has no such check and needs init to have run first.
 */
package R

import android.content.Context
import app.core.AppLifecycle
import app.core.Logger
import crux.GameBridge
import crux.GameSpecific
import R.CruxSdkCalraTroPlugin.Companion as CruxHolder
import crux.bridge.GameBridgeImpl

class CruxBridge() {
    companion object accessor {
        val tag = "crux.CruxBridge"
        val log = Logger()

        var isInitInProgress = false
        var isInitDone = false
        lateinit var core: GameBridge
        lateinit var gameSpecificObj: GameSpecific
        lateinit var modules: Modules;

        /**
         * Use setContext to set app context
         * */
        fun setContext(ctx:Context) {
            this.core.setContext(ctx)
        }

        /**
         * Use init to initialise the bridge
         * */
        fun init(ctx:Context, gameId: String, cli: String, gameSpecific: GameSpecific, env: String, cruxConfigs: CruxConfiguration) {
            log.info(message = "Trying to init CruxBridge")
            // A second call, whether made while init is running or after it has finished, only
            // logs the attempt and returns.
            if (!isInitInProgress && !isInitDone) {
                isInitInProgress = true
                log.info(message = "CruxBridge init started")
                val bridgeImpl = GameBridgeImpl(gameId)
                core = GameBridge(gameId, cli, bridgeImpl, env)
                gameSpecificObj = gameSpecific
                core.setContext(ctx)

                //set enable flag to modules
                val isTrackingEnable = cruxConfigs?.vitals?.tracking?.enabled ?: false
                val isExperimentsEnable = cruxConfigs?.vitals?.experiments?.enabled ?: false
                val isRuntimeEnable = cruxConfigs?.vitals?.runtimes?.enabled ?: false
                val runTimeConfigs = cruxConfigs?.vitals?.runtimes?.runtimeConfigs ?: mutableMapOf<String,Any>()

                modules = Modules(isTrackingEnable,isExperimentsEnable,isRuntimeEnable,runTimeConfigs)

                CruxHolder.initialise(cruxConfigs)
                log.info(message = "CruxBridge init done")
                isInitInProgress = false
                isInitDone = true

                // The label joins the three module flags, so tracking on with the other two off
                // gives "true_false_false".
                core.bridgeSpecific.trackCounter("debug","crux", "native_bridge_isInitDone",modules.track.isModuleEnable.toString()+"_"+modules.experiments.isModuleEnable.toString()+"_"+modules.runtimes.isModuleEnable.toString(),isInitDone.toString(),"", "", "", "");
            }
        }

         /**
          * Use onAppPause in companion object
          * */
        fun onAppPause() {
            log.debug(message = "AppStateUtils App is Paused")
             // isInitDone is checked first, so the lateinit modules field is never read before
             // init has assigned it.
             if(isInitDone && modules.track.isModuleEnable) {
                 AppLifecycle.onPause();

                 save();
             }
        }

        /**
         * Use onAppResume in companion object
         * */
        fun onAppResume() {
            log.info(message = "App is Resume")
            AppLifecycle.onResume()
        }

        /**
         * Use save to save crux data on device
         * */
        fun save() {
            log.info(message = "CruxBridge save called")
            if(isInitDone && modules.track.isModuleEnable) {
                CruxHolder.bridge_vt.trackRouter.track.save(true);
            }
            log.info(message = "CruxBridge save done")
        }
    }

}
