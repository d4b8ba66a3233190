/*
 * Turns the consent UI's save, accept-all, deny-all and close actions into UsercentricsSdk calls,
 * chosen by the ConsentVariant given at construction. Each action follows the same order. It
 * writes consent through the SDK with ExplicitFlag.EXPLICIT, tracks a LegalLinkType picked by the
 * UI layer, and wraps the consents the SDK returned in a PredefinedUIResponse with a
 * ResponseAction and controllerId. close writes nothing and reports the SDK's current consents as
 * NO_INTERACTION.
 */
package app.consent.ui

import app.consent.core.ConsentVariant
import app.consent.data.ExplicitFlag
import app.consent.data.ServiceDecision
import app.consent4.ResponseAction
import app.state.LegalLinkType
import app.state.UsercentricsSdk
import com.usercentrics.sdk.models.settings.ServicesIdStrategy
import com.usercentrics.sdk.ui.PredefinedUIResponse
import tcf.UiLayer

class PredefinedUiHandler(
    private val usercentricsSDK: UsercentricsSdk,
    private val variant: ConsentVariant,
    private val controllerId: String,
) : PredefinedUiController {

    fun acceptCcpa() =
        usercentricsSDK.saveOptOutForCCPA(false, ExplicitFlag.EXPLICIT)

    fun denyCcpa() = usercentricsSDK.saveOptOutForCCPA(true, ExplicitFlag.EXPLICIT)


    fun saveGdpr(userDecisions: List<ServiceDecision>) =
        usercentricsSDK.saveDecisions(
            ServicesIdStrategy.userDecisionsGDPR(userDecisions),
            ExplicitFlag.EXPLICIT
        )

    /**
     * A null layer falls back to FIRST_LAYER, as in denyAllTcf and saveTcf.
     */
    fun acceptAllTcf(fromLayer: UiLayer?) =
        usercentricsSDK.acceptAllForTCF(fromLayer ?: UiLayer.FIRST_LAYER, ExplicitFlag.EXPLICIT)

    fun denyAllTcf(fromLayer: UiLayer?) =
        usercentricsSDK.denyAllForTCF(fromLayer ?: UiLayer.FIRST_LAYER, ExplicitFlag.EXPLICIT)

    fun denyAllGdpr() = usercentricsSDK.denyAll(ExplicitFlag.EXPLICIT)
    fun acceptAllGdpr() = usercentricsSDK.acceptAll(ExplicitFlag.EXPLICIT)

    /**
     * One call stores both views of the same decisions: the list converted by the TCF strategy and
     * by the GDPR strategy.
     */
    fun saveTcf(userDecisions: List<ServiceDecision>, fromLayer: UiLayer?) =
        usercentricsSDK.saveDecisionsForTCF(
            ServicesIdStrategy.userDecisionsTCF(userDecisions),
            fromLayer ?: UiLayer.FIRST_LAYER,
            ServicesIdStrategy.userDecisionsGDPR(userDecisions),
            ExplicitFlag.EXPLICIT
        )

    fun track(legalLinkType: LegalLinkType) = usercentricsSDK.track(legalLinkType)

    override fun close() =
        PredefinedUIResponse(ResponseAction.NO_INTERACTION, usercentricsSDK.consents, controllerId)

    override fun save(fromLayer: UiLayer, userDecisions: List<ServiceDecision>): PredefinedUIResponse {
        if (userDecisions.isEmpty()) {
        }

        // Granular saves under CCPA go through the GDPR decision path. Only accept-all and
        // deny-all touch the CCPA opt-out flag.
        val consents = when (variant) {
            ConsentVariant.DEFAULT -> saveGdpr(userDecisions)
            ConsentVariant.CCPA -> saveGdpr(userDecisions)
            ConsentVariant.TCF -> saveTcf(userDecisions, fromLayer)
        }
        // Any layer other than FIRST_LAYER is tracked as the second layer.
        track(if (fromLayer == UiLayer.FIRST_LAYER) LegalLinkType.SAVE_FIRST_LAYER else LegalLinkType.SAVE_SECOND_LAYER)
        return PredefinedUIResponse(ResponseAction.GRANULAR, consents, controllerId)
    }


    override fun acceptAll(fromLayer: UiLayer): PredefinedUIResponse {
        val consents = when (variant) {
            ConsentVariant.DEFAULT -> acceptAllGdpr()
            // Accepting under CCPA saves opt-out as false; denyCcpa saves it as true.
            ConsentVariant.CCPA -> acceptCcpa()
            ConsentVariant.TCF -> acceptAllTcf(fromLayer)
        }
        track(if (fromLayer == UiLayer.FIRST_LAYER) LegalLinkType.ACCEPT_ALL_FIRST_LAYER else LegalLinkType.ACCEPT_ALL_SECOND_LAYER)
        return PredefinedUIResponse(ResponseAction.ACCEPT_ALL, consents, controllerId)
    }


    override fun denyAll(fromLayer: UiLayer): PredefinedUIResponse {
        val consents = when (variant) {
            ConsentVariant.DEFAULT -> denyAllGdpr()
            ConsentVariant.CCPA -> denyCcpa()
            ConsentVariant.TCF -> denyAllTcf(fromLayer)
        }
        track(if (fromLayer == UiLayer.FIRST_LAYER) LegalLinkType.DENY_ALL_FIRST_LAYER else LegalLinkType.DENY_ALL_SECOND_LAYER)

        return PredefinedUIResponse(ResponseAction.DENY_ALL, consents, controllerId)
    }
}
