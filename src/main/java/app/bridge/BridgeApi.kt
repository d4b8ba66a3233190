/*
 * Consent platform calls: initialise by rule set or settings id, show the first or second layer
 * with a platform context passed as Any, and read the settings map or TC string directly or
 * through a callback.
 */
package app.bridge

import app.sdk.FirstLayerCallback
import app.sdk.RuleSetCallback
import app.sdk.SecondLayerCallback
import app.sdk.SettingsCallback
import app.sdk.TcStringCallback

/**
 * What the app asks of a consent platform.
 */
interface BridgeApi {
    fun getUcSettings(): LinkedHashMap<String, Any>

    fun getTcString(): String

    fun setGetTCStringCallback(onTCStringResponse: TcStringCallback)

    fun showFirstLayer(context: Any, onUserResponse: FirstLayerCallback)

    fun showSecondLayer(context: Any, onUserResponse: SecondLayerCallback)

    fun initialiseWithRuleSet(ruleSetId: String, onInitialised: RuleSetCallback)

    fun initialiseWithSettingsId(settingsId: String, onInitialised: SettingsCallback)
}
