/*
 * Keeps the ids given to initialise and uses them when the consent platform starts, so initialise
 * must come before initialiseCMP; until then both ids are empty and the settings id path is taken.
 * The layer and TC string calls each register a callback with the bridge. Each callback builds a
 * response holding the bridge's current settings, encodes it with kotlinx.serialization and posts
 * it under its own method channel name. Both layers report the user's choice through the same
 * handler.
 */
package compliance

import R.CruxSdkCalraTroPlugin
import app.bridge.BridgeApi
import app.bridge.UsercentricsBridge
import kotlinx.serialization.json.Json

/**
 * The "ComplianceBridge.*" calls: drives the consent platform through its bridge and sends each
 * outcome to Flutter as a compliance model in JSON, under its own method name.
 */
class Compliance {
    private val bridge: BridgeApi = UsercentricsBridge()
    private var settingsId = ""
    private var ruleSetId = ""

    fun initialise(settingsId: String, ruleSetId: String) {
        this.settingsId = settingsId
        this.ruleSetId = ruleSetId
    }

    /**
     * Starts with the rule set when one was given, else with the settings id.
     */
    fun initialiseCMP() {
        val onInitialised = { status: Boolean, shouldCollectConsent: Boolean ->
            val response = InitializeCompleteResponse(ucSettings(), status, shouldCollectConsent)
            CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.compliance.initializeComplete", Json.encodeToString(response))
        }
        if (ruleSetId.isNotEmpty()) {
            bridge.initialiseWithRuleSet(ruleSetId, onInitialised)
        } else {
            bridge.initialiseWithSettingsId(settingsId, onInitialised)
        }
    }

    /**
     * The plugin's activity must be set before a layer is shown, else the !! throws.
     */
    fun showCMPFirstLayer() = bridge.showFirstLayer(CruxSdkCalraTroPlugin.activity!!, ::onUserResponse)

    fun showCMPSecondLayer() = bridge.showSecondLayer(CruxSdkCalraTroPlugin.activity!!, ::onUserResponse)

    fun getTCStringInCallback() = bridge.setGetTCStringCallback { tcString ->
        val response = GetTCStringResponse(ucSettings(), tcString)
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.compliance.getTCString", Json.encodeToString(response))
    }

    private fun onUserResponse(consentResponse: ConsentResponse) {
        val consents = consentResponse.getConsents().map {
            ComplianceConsents(it.getDataProcessor(), it.isEssential(), it.getStatus(), it.getTemplateId(), it.getVersion())
        }
        val userResponse = ComplianceUserResponse(
            consents, consentResponse.getControllerId(), consentResponse.getUserInteractionType().name
        )
        val response = OnUserResponseResponse(bridge.getTcString(), ucSettings(), userResponse)
        CruxSdkCalraTroPlugin.sendDataToFlutterViaMethodChannel("crux.compliance.onUserResponse", Json.encodeToString(response))
    }

    /**
     * Each settings value is turned into its string form, so the map encodes as plain strings
     * whatever the bridge holds.
     */
    private fun ucSettings() = bridge.getUcSettings().mapValues { it.value.toString() }
}
