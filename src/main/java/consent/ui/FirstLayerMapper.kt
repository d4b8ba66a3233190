package consent.ui

import app.consent.ButtonLayout
import app.consent.PoweredByMapper
import app.consent.data.ActionButton
import app.consent.data.ActionDialog
import app.consent.data.ButtonConfig
import app.consent.data.ButtonType
import app.consent.data.ButtonsLayout
import app.consent.data.Customization
import app.consent.data.DefaultDescriptionLayout
import app.consent.data.DescriptionLayout
import app.consent.data.LayoutRoot
import app.consent.data.LegalLink
import app.consent.data.PoweredByInput
import app.consent.data.PoweredByLayout
import app.consent.data.SectionLink
import app.consent.labels.ConsentLabels
import app.consent.model.CloseOption
import app.consent.model.LogoPosition
import app.consent.model.SecondLayerTrigger
import app.state.LegalLinkType
import app.util.emptyToNull
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

/**
 * Maps UC SDK [UsercentricsSettings] to the first-layer data model types produced by this SDK.
 *
 * Uses [settings] for label strings and [customization] for colour/branding values.
 * Holds no mutable state.
 */
internal class FirstLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: Customization,
    private val labels: ConsentLabels,
) {

    /**
     * Used when the settings have no first layer, or when the first layer sets no logo position.
     */
    companion object {
        private val defaultLogoPosition: LogoPosition = LogoPosition.LEFT
    }

    /**
     * Maps UC [settings] and [labels] to a [LayoutRoot] tree.
     *
     * The root carries an empty [LayoutRoot.children] list.
     */
    fun map(): LayoutRoot = LayoutRoot(
        layoutVariant = settings.firstLayer?.mobileVariant ?: LayoutRoot.defaultLayout,
        description = buildDescription(),
        buttons = buildButtonsLayout(),
        children = emptyList(),
    )

    fun buildDescription(): DescriptionLayout {
        // The mobile description is forwarded only while bannerMobileDescriptionIsActive is set.
        // Otherwise mobileTitle stays null.
        val mobileDescription =
            if (settings.bannerMobileDescriptionIsActive) settings.firstLayerMobileDescriptionHtml else null
        // The continue-without-accepting text is used only for the LINK close option. A missing
        // first layer or any other option leaves it null.
        val continueWithoutAccepting = if (settings.firstLayer?.closeOption == CloseOption.LINK) {
            labels.general.continueWithoutAccepting
        } else {
            null
        }

        // showCloseButtonIcon has three values: null when no close option is set, true only for
        // ICON, and false for any other option.
        return DefaultDescriptionLayout(
            title = settings.labels.firstLayerTitle,
            mobileTitle = mobileDescription,
            description = settings.firstLayerDescriptionHtml.orEmpty(),
            legalLinks = buildLegalLinks(),
            logoPosition = settings.firstLayer?.logoPosition ?: defaultLogoPosition,
            logoUrl = settings.customization?.logoUrl,
            showCloseButton = null,
            continueWithoutAccepting = continueWithoutAccepting.emptyToNull(),
            showCloseButtonIcon = settings.firstLayer?.closeOption?.let { it == CloseOption.ICON },
            readMoreLabel = settings.labels.btnBannerReadMore,
        )
    }

    /**
     * Builds the full [ButtonsLayout] for this first layer.
     *
     * Delegates button assembly to [buildButtons], then wraps the result together with
     * the [PoweredByLayout] produced by [buildPoweredBy].
     */
    fun buildButtonsLayout(): ButtonsLayout {
        // Built once and shared, so portrait and landscape always carry the same button configs.
        val buttons = buildButtons()
        // Powered-by visibility comes only from enablePoweredBy.
        return ButtonsLayout(
            poweredBy = buildPoweredBy(),
            buttonsPortrait = buttons.mapButtons(),
            buttonsLandscape = buttons.mapButtonsLandscape(),
        )
    }

    /**
     * Builds the [ButtonLayout] (accept-all, deny-all, settings/more button) for this layer.
     *
     * Visibility is read from the first layer's `secondLayerTrigger` and `hideButtonDeny`
     * to decide which optional buttons to include.
     */
    fun buildButtons(): ButtonLayout {
        // Accept-all is always present. Only deny-all and the settings button are optional.
        val acceptAll = ButtonConfig(
            label = settings.labels.btnAcceptAll,
            buttonAction = ButtonType.ACCEPT_ALL,
            color = customization.color.acceptAllButton,
        )

        // The settings button exists only for the BUTTON trigger. With LINK, the same action is
        // offered as a legal link instead, so the first layer never shows both. A missing first
        // layer gives neither.
        val manageSettings = settings.firstLayer?.let {
            if (it.secondLayerTrigger == SecondLayerTrigger.BUTTON) {
                ButtonConfig(
                    label = settings.labels.btnMore,
                    buttonAction = ButtonType.MANAGE_SETTINGS,
                    color = customization.color.manageButton,
                )
            } else {
                null
            }
        }

        // A missing first layer or an unset hideButtonDeny hides the button, because only an
        // explicit false shows it.
        val denyAll = if (isDenyButtonShown()) {
            ButtonConfig(
                label = settings.labels.btnDeny,
                buttonAction = ButtonType.DENY_ALL,
                color = customization.color.denyAllButton,
            )
        } else {
            null
        }

        return ButtonLayout(
            buttonAcceptAll = acceptAll,
            buttonDenyAll = denyAll,
            buttonSettings = manageSettings,
        )
    }

    /**
     * Builds the legal-link list (privacy policy link, imprint link, optional "more" link).
     *
     * Uses the [LegalLink.legalLinkUrl] / [LegalLink.moreLink] factory functions on the
     * label/URL data from [settings]; empty links are dropped.
     */
    fun buildLegalLinks(): List<LegalLink> = listOfNotNull(
        LegalLink.legalLinkUrl(
            label = settings.labels.privacyPolicyLinkText,
            url = settings.privacyPolicyUrl,
            legalLinkType = LegalLinkType.PRIVACY_POLICY_LINK,
        ),
        LegalLink.legalLinkUrl(
            label = settings.labels.imprintLinkText,
            url = settings.imprintUrl,
            legalLinkType = LegalLinkType.IMPRINT_LINK,
        ),
        settings.firstLayer?.let {
            // Mirrors the BUTTON check in buildButtons: the more entry is added here only for the
            // LINK trigger.
            if (it.secondLayerTrigger == SecondLayerTrigger.LINK) {
                LegalLink.moreLink(settings.labels.btnMore)
            } else {
                null
            }
        },
    ).filterNot(LegalLink::isEmpty)

    /**
     * Builds the "Powered by" attribution layout.
     *
     * Delegates to the singleton [PoweredByMapper] using [UsercentricsSettings.enablePoweredBy].
     */
    fun buildPoweredBy(): PoweredByLayout =
        PoweredByMapper.mapPoweredBy(
            input = PoweredByInput(
                isVisible = settings.enablePoweredBy,
            ),
        )

    /**
     * Returns `true` when the "Deny all" button should be included in the layout,
     * i.e. when the first layer explicitly sets `hideButtonDeny` to `false`.
     */
    private fun isDenyButtonShown(): Boolean =
        settings.firstLayer?.hideButtonDeny == false

    /**
     * Builds the TV-mode action buttons as a list of [ActionButton].
     *
     * Order: accept-all → deny-all (when shown) → more.
     * All list entries carry a non-empty [ActionButton.label].
     */
    internal fun buildTvButtons(): List<ActionButton> = listOfNotNull(
        ActionButton(
            label = settings.labels.btnAcceptAll,
            action = SectionLink.NoneLink,
        ),
        if (isDenyButtonShown()) {
            // Unlike the mobile layout, the TV more button does not depend on secondLayerTrigger.
            // Any entry, including accept-all, is dropped if its label is empty.
            ActionButton(
                label = settings.labels.btnDeny,
                action = SectionLink.DefaultLink,
            )
        } else {
            null
        },
        ActionButton(
            label = settings.labels.btnMore,
            action = SectionLink.MoreLink(),
        ),
    ).filter { it.label.isNotEmpty() }

    /**
     * Builds the TV-mode link list from [settings].
     *
     * Produces [ActionButton] entries for the optional privacy-policy and imprint links.
     * Entries without a URL or with an empty label are excluded.
     */
    internal fun buildTvLinks(): List<ActionButton> = listOfNotNull(
        settings.privacyPolicyUrl?.let { url ->
            ActionButton(
                label = settings.labels.privacyPolicyLinkText,
                action = SectionLink.UrlLink(url),
            )
        },
        settings.imprintUrl?.let { url ->
            ActionButton(
                label = settings.labels.imprintLinkText,
                action = SectionLink.UrlLink(url),
            )
        },
    ).filter { it.label.isNotEmpty() }

    /**
     * Maps UC [settings] and [labels] to an [ActionDialog] for TV mode.
     *
     * Sources the title, description, logo URL, actions, and links directly from [settings].
     */
    fun mapTV(): ActionDialog = ActionDialog(
        title = settings.labels.firstLayerTitle,
        description = (if (settings.bannerMobileDescriptionIsActive) {
            // Unlike the mobile layout, TV shows a single description. The mobile text goes
            // through emptyToNull first. Whenever the branch yields null, including when the flag
            // is off, the full description is used, or "" if that is missing too.
            settings.firstLayerMobileDescriptionHtml.emptyToNull()
        } else {
            null
        }) ?: settings.firstLayerDescriptionHtml.orEmpty(),
        logoUrl = settings.customization?.logoUrl,
        actions = buildTvButtons(),
        links = buildTvLinks(),
    )
}
