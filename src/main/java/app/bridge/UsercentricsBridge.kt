/*
 * Exposes the Usercentrics consent SDK to a game-side bridge by forwarding each call to the shared
 * ConsentSdkFacade singleton and adapting its results. Initialisation comes first: both initialise
 * variants build UsercentricsOptions from SdkConfig, store the template id in FirebaseSettings and
 * hand off to initialise, which resolves an application Context and starts the facade. The layer
 * methods wait on ConsentSdkFacade.isReady before presenting UI, while the settings and TC string
 * reads query the facade directly. Every public method catches exceptions and logs them under the
 * shared tag instead of propagating them.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.util.Log
import compliance.ConsentResponseAdapter
import app.consent.model.LogLevel
import crux.GameBridge
import app.firebase.FirebaseSettings
import app.sdk.FirstLayerCallback
import app.sdk.RuleSetCallback
import app.sdk.RuntimeLogLevel
import app.sdk.SdkConfig
import app.sdk.SecondLayerCallback
import app.sdk.SettingsCallback
import app.sdk.TcStringCallback
import app.state.ConsentSdkFacade
import app.state.LayerPresenter
import app.utils.AppContextHolder
import app.utils.CruxLogger as BridgeLogger
import app.utils.LogWriter
import com.usercentrics.sdk.UsercentricsOptions

/**
 * Bridge to the Usercentrics Android SDK.
 */
class UsercentricsBridge : BridgeApi {

    // -----------------------------
    // GET SETTINGS FROM FACADE CMP DATA
    // -----------------------------
    override fun getUcSettings(): LinkedHashMap<String, Any> {
        // Insertion order is kept, so callers iterating the map see controllerId first and version
        // last.
        val map = LinkedHashMap<String, Any>()

        // If any lookup throws, entries already written stay in the map and that partial map is
        // still returned after logging.
        try {
            val cmpData = ConsentSdkFacade.instance.getCMPData()
            map["controllerId"] = ConsentSdkFacade.instance.getControllerId()
            map["settingsId"] = cmpData.settings.settingsId
            map["userCountryCode"] = cmpData.userLocation.countryCode
            map["userRegionCode"] = cmpData.userLocation.regionCode
            map["variant"] = cmpData.activeVariant.name
            map["version"] = cmpData.settings.version
        } catch (e: Exception) {
            BridgeLogger.error(TAG, "Exception in getUcSettings : " + e.message)
        }

        return map
    }


    // -----------------------------
    // GET TC STRING FROM FACADE
    // -----------------------------
    override fun getTcString(): String {
        // Only a value assigned while getTCFData is still running reaches the return below; if the
        // facade invokes the lambda later, the initial value is returned.
        var tcString = ""

        try {
            ConsentSdkFacade.instance.getTCFData {
                tcString = it.tcString
            }
        } catch (e: Exception) {
            BridgeLogger.error(TAG, "Exception in getTcString : " + e.message)
        }

        return tcString
    }


    // -----------------------------
    // TCSTRING CALLBACK FROM FACADE
    // -----------------------------
    override fun setGetTCStringCallback(onTCStringResponse: TcStringCallback) {
        try {
            // The TC string is handed to the caller from inside the facade callback, so it arrives
            // whenever the facade supplies it, unlike in getTcString.
            ConsentSdkFacade.instance.getTCFData {
                onTCStringResponse.invoke(it.tcString)
            }
        } catch (e: Exception) {
            BridgeLogger.error(TAG, "Exception in setGetTCStringCallback : " + e.message)
        }
    }


    // -----------------------------
    // FIRST LAYER (USING FACADE)
    // -----------------------------
    override fun showFirstLayer(context: Any, onUserResponse: FirstLayerCallback) {
        try {

            // The Activity cast and the presenter are deferred until the facade reports ready; on
            // an error only a log line is written and onUserResponse is never invoked.
            ConsentSdkFacade.isReady(
                { _ ->
                    val activity = context as Activity
                    val presenter = LayerPresenter(activity)

                    presenter.showFirstLayer { response ->
                        BridgeLogger.debug(TAG, "received userResponse  : " + response)

                        // A null response is logged but not forwarded, so the caller receives
                        // nothing for it.
                        response?.let {
                            onUserResponse.invoke(ConsentResponseAdapter(it))
                        }
                    }
                },
                { error ->
                    BridgeLogger.error(TAG, "showFirstLayer error : " + error)
                }
            )
        } catch (e: Exception) {
            BridgeLogger.error(TAG, "Exception in showFirstLayer : " + e.message)
        }
    }


    // -----------------------------
    // SECOND LAYER (USING FACADE)
    // -----------------------------
    override fun showSecondLayer(context: Any, onUserResponse: SecondLayerCallback) {
        try {

            ConsentSdkFacade.isReady(
                { _ ->
                    val activity = context as Activity
                    val presenter = LayerPresenter(activity)

                    presenter.showSecondLayer { response ->
                        BridgeLogger.debug(TAG, "received userResponse  : " + response)

                        response?.let {
                            onUserResponse.invoke(ConsentResponseAdapter(it))
                        }
                    }
                },
                { error ->
                    BridgeLogger.error(TAG, "showSecondLayer error : " + error + " ")
                }
            )
        } catch (e: Exception) {
            BridgeLogger.error(TAG, "Exception in showSecondLayer : " + e.message)
        }
    }


    // -----------------------------
    // INITIALISE (USING FACADE)
    // -----------------------------
    fun initialise(
        options: UsercentricsOptions,
        onInitialised: (Boolean, Boolean) -> Unit
    ) {

        try {
            // A cached context is reused; otherwise the bridge's context is taken, and a value
            // that is not a Context leaves the holder null.
            if (AppContextHolder.context == null) {
                val ctx = GameBridge.instance.context
                AppContextHolder.context = ctx as? Context
            }

            // Without a context the facade is not initialised here, yet isReady is still queried
            // below and decides what the callback receives.
            AppContextHolder.context?.let { safeContext ->
                ConsentSdkFacade.initialize(safeContext, options)
            }

            // The first callback argument reports success and the second whether consent should be
            // collected; every failure path reports false for both.
            ConsentSdkFacade.isReady(
                { status ->
                    onInitialised.invoke(true, status.shouldCollectConsent)
                },
                { error ->
                    onInitialised.invoke(false, false)
                    LogWriter.printLog(
                        Log.ERROR,
                        "initialiseUC error : $error ",
                        error,
                        TAG
                    )
                }
            )

        } catch (e: Exception) {
            BridgeLogger.error(TAG, "Exception in initialiseUC : " + e.message)
            // Reports failure so the caller still gets an answer when setup throws.
            onInitialised.invoke(false, false)
        }
    }


    // -----------------------------
    // INITIALISE WITH RULESET
    // -----------------------------
    override fun initialiseWithRuleSet(ruleSetId: String, onInitialised: RuleSetCallback) {

        val runtimeLogLevel = SdkConfig.logLevel
        val templateId = SdkConfig.templateId

        // Each runtime level maps to the same-named SDK level; this when has no else branch, so a
        // new RuntimeLogLevel value needs a branch here.
        val logLevel = when (runtimeLogLevel) {
            RuntimeLogLevel.NONE -> LogLevel.NONE
            RuntimeLogLevel.ERROR -> LogLevel.ERROR
            RuntimeLogLevel.WARNING -> LogLevel.WARNING
            RuntimeLogLevel.DEBUG -> LogLevel.DEBUG
        }

        val options = UsercentricsOptions(
            loggerLevel = logLevel,
            ruleSetId = ruleSetId,
            consentMediation = true
        )

        // The template id is stored before initialise runs, so it is already set when the facade
        // starts.
        FirebaseSettings.setFirebaseTemplateId(templateId)

        initialise(options, onInitialised)
    }


    // -----------------------------
    // INITIALISE WITH SETTINGSID
    // -----------------------------
    override fun initialiseWithSettingsId(settingsId: String, onInitialised: SettingsCallback) {

        val runtimeLogLevel = SdkConfig.logLevel
        val templateId = SdkConfig.templateId

        FirebaseSettings.setFirebaseTemplateId(templateId)

        val logLevel = when (runtimeLogLevel) {
            RuntimeLogLevel.NONE -> LogLevel.NONE
            RuntimeLogLevel.ERROR -> LogLevel.ERROR
            RuntimeLogLevel.WARNING -> LogLevel.WARNING
            RuntimeLogLevel.DEBUG -> LogLevel.DEBUG
        }

        // Matches initialiseWithRuleSet except that a settings id, not a rule set id, selects the
        // configuration.
        initialise(
            UsercentricsOptions(
                settingsId = settingsId,
                loggerLevel = logLevel,
                consentMediation = true
            ),
            onInitialised
        )
    }

    companion object {
        /**
         * Log tag for every BridgeLogger and LogWriter call in this class.
         */
        private const val TAG = "sample.userCentricBridgePlugin.android"
    }
}
