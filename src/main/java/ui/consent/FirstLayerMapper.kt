/*
 * Builds the first layer of the consent screen from settings. It has a description block with
 * title, texts, legal links and logo, and a button block with two buttons, a powered-by part and
 * an optional do-not-sell link. map() calls the description builder and then the button builder,
 * and packs both into a LayoutRoot with an empty trailing list. Most texts are read from
 * settings.ccpa through !!, so ccpa must be present before map() is called.
 */
package ui.consent

import app.consent.ButtonLayout
import app.consent.PoweredByMapper
import app.consent.data.ButtonConfig
import app.consent.data.ButtonType
import app.consent.data.ButtonsLayout
import app.consent.data.Customization
import app.consent.data.DescriptionLayout
import app.consent.data.FirstLayout
import app.consent.data.LayoutRoot
import app.consent.data.LegalLink
import app.consent.data.PoweredByInput
import app.consent.data.PoweredByLayout
import app.consent.model.CloseOption
import app.consent.model.LogoPosition
import app.state.LegalLinkType
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

class FirstLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: Customization,
    private val ccpaEnabled: Boolean
) {
    fun map() : LayoutRoot {
        // Falls back to LayoutRoot.defaultLayout when ccpa or its firstLayerMobileVariant is null.
        val firstLayerMobileVariant = settings.ccpa?.firstLayerMobileVariant
            ?: LayoutRoot.defaultLayout

        val descriptionLayer = buildFirstLayer()
        val buttonLayer = buildButtonLayer()

        return LayoutRoot(
            firstLayerMobileVariant,
            descriptionLayer,
            buttonLayer,
            emptyList()
        )
    }

    private fun buildFirstLayer() : DescriptionLayout {
        // The mobile description is kept only while firstLayerMobileDescriptionIsActive is true.
        // For example, a flag of false gives null even when a text is set.
        val mobileDescription = settings.ccpa!!.firstLayerMobileDescription
            .takeIf { settings.ccpa!!.firstLayerMobileDescriptionIsActive }
        // A missing app description becomes an empty string, not null.
        val description = settings.ccpa!!.appFirstLayerDescription ?: ""

        // The logo position falls back to LEFT when firstLayer or its logoPosition is null.
        // closeIsIcon is null when there is no close option, true for CloseOption.ICON and false
        // for any other option.
        return FirstLayout(
            title = settings.ccpa!!.firstLayerTitle,
            mobileDescription = mobileDescription,
            description = description,
            links = buildLegalLinks(),
            layout = settings.firstLayer?.logoPosition ?: defaultLogoPosition,
            logoUrl = settings.customization?.logoUrl,
            null,
            null,
            closeIsIcon = settings.firstLayer?.closeOption?.let { it == CloseOption.ICON },
            secondLayerTitle = settings.labels.btnBannerReadMore
        )
    }

    private fun buildButtonLayer() : ButtonsLayout {
        // Two buttons are set. The OK button shows the ccpa save label and the MANAGE_SETTINGS
        // button shows the more-info label, and each takes its own customization colour.
        val layout = ButtonLayout(
            closeButton = ButtonConfig(
                label = settings.ccpa!!.btnSave,
                type = ButtonType.OK,
                customization = customization.color.okButton
            ), saveButton = ButtonConfig(
                label = settings.ccpa!!.btnMoreInfo,
                type = ButtonType.MANAGE_SETTINGS,
                customization = customization.color.manageButton
            )
        )

        val poweredBy = PoweredByMapper.instance.mapPoweredBy(PoweredByInput(settings.enablePoweredBy))
        // The portrait and landscape button arrangements both come from the same ButtonLayout.
        val buttons = layout.mapButtons()
        val buttonsLandscape = layout.mapButtonsLandscape()
        // The do-not-sell link is built only when removeDoNotSellToggle is false. A
        // PoweredByLayout carries the opt-out notice text.
        val doNotSellLink = if (!settings.ccpa!!.removeDoNotSellToggle) {
            PoweredByLayout(text = settings.ccpa!!.optOutNoticeLabel)
        } else null

        // ccpaActive reflects the constructor flag, not anything read from settings.
        return ButtonsLayout(
            poweredBy = poweredBy,
            doNotSellLink = doNotSellLink,
            ccpaActive = ccpaEnabled,
            buttons = buttons,
            buttonsLandscape = buttonsLandscape
        )
    }

    /**
     * Builds the privacy-policy link and then the imprint link, and drops any link whose isEmpty()
     * is true. The result therefore holds zero, one or two links, in that order.
     */
    private fun buildLegalLinks() = listOf(
        LegalLink.legalLinkUrl(
            name =  settings.labels.privacyPolicyLinkText,
            href =  settings.privacyPolicyUrl,
            legalLinkType = LegalLinkType.PRIVACY_POLICY_LINK
        ),
        LegalLink.legalLinkUrl(
            name = settings.labels.imprintLinkText,
            href = settings.imprintUrl,
            legalLinkType = LegalLinkType.IMPRINT_LINK
        )
    ).filter { it.isEmpty().not() }

    companion object {
        /**
         * Used when settings give no first-layer logo position.
         */
        private val defaultLogoPosition = LogoPosition.LEFT
    }
}
