/*
 * Builds the second consent layer, both for standard screens through map and for TV through mapTV,
 * from settings, customization, translations, the controller id and the category and service
 * lists. map assembles a header, a button layout and tabs, and each builder reads settings
 * directly. Two flags read at construction, hideToggles and hideDataProcessing, shape most
 * branches. When hideDataProcessing is set, the layer shrinks to one categories tab that carries
 * the controller id, legal links are dropped, and category items get no service list. mapTV reuses
 * the deny-text logic and hands the category tree to CategoriesMapper.
 */
package consent.ui

import app.consent.ButtonLayout
import app.consent.LegacyConsentMapper
import app.consent.PoweredByMapper
import app.consent.data.ButtonConfig
import app.consent.data.ButtonType
import app.consent.data.ButtonsLayout
import app.consent.data.CardContent
import app.consent.data.CategoriesTab
import app.consent.data.CategoriesTabContent
import app.consent.data.ControllerIdItem
import app.consent.data.Customization
import app.consent.data.DescriptionLayout
import app.consent.data.LanguageItem
import app.consent.data.LanguageSwitch
import app.consent.data.LegalLink
import app.consent.data.PoweredByInput
import app.consent.data.PoweredByLayout
import app.consent.data.SecondLayerHeader
import app.consent.data.SecondLayerModel
import app.consent.data.Service
import app.consent.data.ServiceLabels
import app.consent.data.ServicesSection
import app.consent.data.ServicesTabContent
import app.consent.data.SingleServiceContent
import app.consent.data.SwitchSettings
import app.consent.data.TabItem
import app.consent.data.ToggleLabels
import app.consent.data.TvLayout
import app.consent.model.LogoPosition
import app.state.CategoryMapper
import app.state.CategoryWithServices
import app.state.LegalLinkType
import com.usercentrics.sdk.models.settings.a_2
import com.usercentrics.sdk.models.settings.c_2
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import util.emptyToNull
import util.isMultiple

/**
 * Inputs are fixed at construction; each map or mapTV call rebuilds its whole model from them.
 */
internal class SecondLayerMapper (
    private val settings:  UsercentricsSettings,
    private val translations: LegalBasisLocalization,
    private val customization: Customization,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<Service>,
    private val serviceLabels: ServiceLabels
) : LegacyConsentMapper(settings) {

    /**
     * Read once at construction, so every later branch uses the values present at that point.
     */
    private val hideToggles = settings.secondLayer.hideTogglesForServices
    private val hideDataProcessing = settings.secondLayer.hideDataProcessingServices

    /**
     * With hideDataProcessing the result has exactly one tab; otherwise it has two, categories
     * first and services second, each labelled from secondLayer settings.
     */
    private fun buildTabs(): List<TabItem> =
        if (hideDataProcessing) {
            listOf(
                TabItem(
                    label = "",
                    content = CategoriesTabContent(listOf(buildCategoriesTab()))
                )
            )
        } else {
            listOf(
                TabItem(
                    label = settings.secondLayer.tabsCategoriesLabel,
                    content = CategoriesTabContent(listOf(buildCategoriesTab()))
                ),
                TabItem(
                    label = settings.secondLayer.tabsServicesLabel,
                    content = ServicesTabContent(listOf(buildServicesTab()))
                )
            )
        }

    /**
     * Each category paired with its services by CategoryMapper becomes one item. The controller id
     * is attached here only in the single-tab case, and buildServicesTab always attaches it, so in
     * either layout it appears in exactly one tab.
     */
    private fun buildCategoriesTab(): CategoriesTab {
        val categoryItems = CategoryMapper.mapCategories(categories, services)
            .map { buildCategoryItem(it) }

        return CategoriesTab(
            null,
            categoriesItems = categoryItems,
            controllerIdItem = if (hideDataProcessing) {
                buildControllerId()
            } else {
                null
            }
        )
    }

    private fun buildServicesTab(): CategoriesTab {
        // Services flagged isHidden are skipped; with hideToggles the entry gets null instead of
        // SwitchSettings.
        val serviceItems = services.filterNot { it.isHidden }.map {
            val details = c_2(it, null, false, settings.dpsDisplayFormat, predefinedUIServiceConsent(it.consent))
            a_2(
                it,
                if (hideToggles) null else SwitchSettings(it),
                SingleServiceContent(details)
            )
        }
        return CategoriesTab(
            null,
            categoriesItems = serviceItems,
            controllerIdItem = buildControllerId()
        )
    }

    private fun buildButtons(): ButtonsLayout {
        // hideButtonDeny is nullable: only an explicit true removes the deny button, while null or
        // false keep it.
        val denyConfig = if (settings.secondLayer.hideButtonDeny != true) {
            ButtonConfig(
                text = getDenyAllText(),
                type = ButtonType.DENY_ALL,
                backgroundColor = customization.color.denyAllButton
            )
        } else {
            null
        }

        // One ButtonLayout yields both the portrait and the landscape button lists, so both come
        // from the same three configs.
        return ButtonLayout(
            acceptConfig = ButtonConfig(
                text = getAcceptAllText(),
                type = ButtonType.ACCEPT_ALL,
                backgroundColor = customization.color.acceptAllButton,
            ),
            denyConfig = denyConfig,
            saveConfig = ButtonConfig(
                text = settings.labels.btnSave,
                type = ButtonType.SAVE_SETTINGS,
                backgroundColor = customization.color.saveButton
            ),
        ).let {
            ButtonsLayout(
                poweredBy = buildPoweredBy(),
                buttons =  it.mapButtons(),
                landscapeButtons = it.mapButtonsLandscape()
            )
        }
    }

    private fun buildHeader(): SecondLayerHeader {
        // When emptyToNull returns null for the second-layer description, headerModal is used
        // instead.
        val description = emptyToNull(settings.labels.secondLayerDescriptionHtml)
            ?: settings.labels.headerModal

        // The title falls back to an empty string when unset; the logo position is always the
        // companion's LEFT value.
        return DescriptionLayout(
            title = settings.labels.secondLayerTitle ?: "",
            description = description,
            backgroundUrl = null,
            logoPosition = position,
            logoUrl = settings.customization?.logoUrl,
            languageSwitch = buildLanguageSwitch(),
            legalLinks = buildLegalLinks(),
            customLinks = null
        )
    }

    /**
     * Languages are sorted by full name before the check. A switch is built only when
     * hideLanguageSwitch is not explicitly true and isMultiple holds for the list;
     * settings.language becomes the selected item.
     */
    private fun buildLanguageSwitch(): LanguageSwitch? =
        settings.languagesAvailable.map { LanguageItem(it) }.sortedBy { it.fullName }.let { languages ->
            when {
                settings.secondLayer.hideLanguageSwitch == true -> null
                languages.isMultiple() -> LanguageSwitch(languages, LanguageItem(settings.language))
                else -> null
            }
        }

    /**
     * Links are filtered on their label, so if both labels come out empty the list is empty even
     * though the URLs are passed in.
     */
    private fun buildLegalLinks(): List<LegalLink> =
        if (hideDataProcessing) {
            emptyList()
        } else {
            listOf(
                LegalLink.legalLinkUrl(
                    text = settings.labels.privacyPolicyLinkText,
                    url = settings.privacyPolicyUrl,
                    type = LegalLinkType.PRIVACY_POLICY_LINK
                ),
                LegalLink.legalLinkUrl(
                    text = settings.labels.imprintLinkText,
                    url = settings.imprintUrl,
                    type = LegalLinkType.IMPRINT_LINK
                )
            ).filter { it.label.isNotEmpty() }
        }
    /**
     * A blank override such as "  " is treated like null, and both fall back to btnAcceptAll.
     */
    private fun getAcceptAllText(): String =
        settings.secondLayer.acceptButtonText
            ?.let { if (it.isBlank()) null else settings.secondLayer.acceptButtonText }
            ?: settings.labels.btnAcceptAll

    /**
     * Returns an empty string when the deny button is hidden, and mapTV passes that on as
     * denyAllLabel; otherwise the same blank-or-null fallback as the accept text applies, ending
     * at btnDeny.
     */
    private fun getDenyAllText(): String =
        if (settings.secondLayer.hideButtonDeny == true) {
            ""
        } else {
            settings.secondLayer.denyButtonText
                ?.let { if (it.isBlank()) null else settings.secondLayer.denyButtonText }
                ?: settings.labels.btnDeny
        }

    private fun buildControllerId(): ControllerIdItem =
        ControllerIdItem(
            label = translations.labels.controllerIdTitle,
            controllerId = controllerId
        )

    /**
     * With hideDataProcessing the item gets no ServicesSection. Otherwise every service of the
     * pair is mapped with no isHidden filter, unlike buildServicesTab, and hideToggles is
     * forwarded to c_2.
     */
    private fun buildCategoryItem(categoryWithServices: CategoryWithServices): a_2 {
        val servicesTab = if (hideDataProcessing) {
            null
        } else {
            ServicesSection(
                services = categoryWithServices.services.map {
                    c_2(it, null, hideToggles, settings.dpsDisplayFormat, predefinedUIServiceConsent(it.consent))
                }
            )
        }

        return a_2(
            categoryWithServices,
            servicesTab,
            categoryWithServices.category.description
        )
    }

    /**
     * PoweredByMapper decides from enablePoweredBy whether a layout is returned, so the result may
     * be null.
     */
    private fun buildPoweredBy(): PoweredByLayout? {
        return PoweredByMapper.instance.mapPoweredBy(
            PoweredByInput(
                shouldShow = settings.enablePoweredBy
            )
        )
    }

    /**
     * Header, buttons and tabs are built in that order, each from the current inputs.
     */
    fun map(): SecondLayerModel =
        SecondLayerModel(
            header = buildHeader(),
            buttons = buildButtons(),
            tabs = buildTabs()
        )

    /**
     * The TV layout has no header and no tabs. Toggle texts fall back to "On" and "Off" when tcf2
     * or its fields are null, and the content is one section list built by CategoriesMapper from
     * the same category pairing as buildCategoriesTab.
     */
    fun mapTV(): TvLayout {
        return TvLayout(
            title = settings.labels.secondLayerTitle ?: "",
            saveButtonLabel = settings.labels.btnSave,
            denyAllLabel = getDenyAllText(),
            toggleLabels = ToggleLabels(
                toggleOninfo = settings.tcf2?.togglesSpecialFeaturesToggleOn ?: "On",
                toggleOffInfo = settings.tcf2?.togglesSpecialFeaturesToggleOff ?: "Off"
            ),
            content = CardContent.Sections(
                contents = listOf(
                    CategoriesMapper(
                        categoriesSectionLabel = settings.secondLayer.tabsCategoriesLabel,
                        servicesSectionLabel = settings.secondLayer.tabsServicesLabel,
                        consentLabel = settings.labels.consent,
                        hideToggles = hideToggles,
                        settings = settings,
                        serviceLabels = serviceLabels,
                        translations = translations
                    ).map(CategoryMapper.mapCategories(categories, services))
                )
            )
        )
    }

    companion object {
        /**
         * Shared by all instances; buildHeader is its only reader.
         */
        private val position = LogoPosition.LEFT
    }
}
