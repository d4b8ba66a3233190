/*
 * Builds the second layer of the consent screen. It has a header with title, description, legal
 * links, logo and an optional language switch, a button block with one OK button, and two tabs.
 * The first tab groups services by category. The second lists the services that are not hidden,
 * together with the controller id. map() calls the three builders and combines their results. Each
 * service entry gets its predefinedUI value from predefinedUIServiceConsent(service.consent), and
 * most texts come from settings.ccpa and settings.secondLayer.
 */
package ui.consent

import app.consent.ButtonLayout
import app.consent.LegacyConsentMapper
import app.consent.PoweredByMapper
import app.consent.data.ButtonConfig
import app.consent.data.ButtonType
import app.consent.data.ButtonsLayout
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
import app.consent.data.SecondLayerModel
import app.consent.data.SecondLayout
import app.consent.data.Service
import app.consent.data.ServiceItem
import app.consent.data.ServicesSection
import app.consent.data.ServicesTabContent
import app.consent.data.TabItem
import app.consent.model.LogoPosition
import app.state.CategoryMapper
import app.state.LegalLinkType
import app.util.isMultiple
import com.usercentrics.sdk.models.settings.a_2
import com.usercentrics.sdk.models.settings.c_2
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

/**
 * Takes the same inputs as the first layer plus controllerId, categories, services and
 * translations, which only the tabs use.
 */
class SecondLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: Customization,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<Service>,
    private val ccpaEnabled: Boolean,
    private val translations: LegalBasisLocalization
) : LegacyConsentMapper(settings) {

    /**
     * Header, buttons and tabs are built again on every call, and nothing is cached.
     */
    fun map(): SecondLayerModel = SecondLayerModel(
        layer = buildSecondLayer(),
        layout = buildButtonLayer(),
        tabs = buildTabs()
    )

    private fun buildTabs(): List<TabItem> {
        // The tab order is fixed: categories first, services second. Each tab wraps a single
        // CategoriesTab in a one-element list.
        return listOf(
            TabItem(
                label = settings.secondLayer.tabsCategoriesLabel,
                content = CategoriesTabContent(listOf(buildCategoryTab()))
            ), TabItem(
                label = settings.secondLayer.tabsServicesLabel,
                content = ServicesTabContent(listOf(buildServiceTab()))
            )
        )
    }

    /**
     * Categories are grouped through CategoryMapper.mapCategories(categories, services). Each
     * category that comes back gives one a_2 entry with the category's description and a
     * ServicesSection holding one c_2 per service of that category. No service is opened, and the
     * display format is settings.dpsDisplayFormat.
     */
    private fun buildCategoryTab(): CategoriesTab = CategoriesTab(
        null,
        items = CategoryMapper.mapCategories(categories, services).map { category ->
            a_2(
                category = category,
                consent = null,
                content = ServicesSection(
                    items = category.services.map { c_2(
                        service = it,
                        openServiceId = null,
                        dpsDisplayFormat = settings.dpsDisplayFormat,
                        predefinedUI = predefinedUIServiceConsent(it.consent)
                    )
                    }
                ),
                description = category.category.description,
            )
        },
    )

    /**
     * Services with isHidden set are left out. For example, five services with one hidden give
     * four entries. This tab also carries a ControllerIdItem that pairs the translated
     * controller-id title with controllerId.
     */
    private fun buildServiceTab(): CategoriesTab = CategoriesTab(
        null,
        items = services.filter { it.isHidden.not() }.map {
            // The per-service c_2 is built first, then wrapped in a ServiceItem as the content of
            // the outer a_2 entry.
            val consent = c_2(
                service = it,
                openServiceId = null,
                dpsDisplayFormat = settings.dpsDisplayFormat,
                predefinedUI = predefinedUIServiceConsent(it.consent)
            )

            a_2(
                service = it,
                consent = null,
                content = ServiceItem(consent)
            )
        }, controllerId = ControllerIdItem(translations.labels.controllerIdTitle, controllerId)
    )

    private fun buildButtonLayer(): ButtonsLayout {
        // Only one button is configured here: OK, with the ccpa save label and the okButton
        // colour.
        val layout = ButtonLayout(
            closeButton = ButtonConfig(
                label = settings.ccpa!!.btnSave,
                type = ButtonType.OK,
                customization = customization.color.okButton
            )
        )

        // The powered-by part depends only on settings.enablePoweredBy.
        val poweredBy = PoweredByMapper.instance.mapPoweredBy(PoweredByInput(settings.enablePoweredBy))
        val buttons = layout.mapButtons()
        val buttonsLandscape = layout.mapButtonsLandscape()
        // The do-not-sell link is shown only when removeDoNotSellToggle is false, and it displays
        // the opt-out notice label.
        val doNotSellLink = if (!settings.ccpa!!.removeDoNotSellToggle) {
            PoweredByLayout(text = settings.ccpa!!.optOutNoticeLabel)
        } else null

        return ButtonsLayout(
            poweredBy = poweredBy,
            doNotSellLink = doNotSellLink,
            ccpaActive = ccpaEnabled,
            buttons = buttons,
            buttonsLandscape = buttonsLandscape
        )
    }

    /**
     * The logo position is always LEFT here, since no settings value is consulted. The two
     * trailing positional arguments are null.
     */
    private fun buildSecondLayer(): DescriptionLayout = SecondLayout(
        title = settings.ccpa!!.secondLayerTitle,
        description = settings.ccpa!!.secondLayerDescription,
        links = buildLegalLinks(),
        layout = defaultLogoPosition,
        logoUrl = settings.customization?.logoUrl,
        languageSwitch = buildLanguageSwitch(),
        null,
        null
    )

    private fun buildLanguageSwitch(): LanguageSwitch? {
        // Each available language becomes a LanguageItem, and the list is sorted by fullName
        // through LanguageComparator.
        val languages = settings.languagesAvailable
            .map { LanguageItem(it) }
            .sortedWith(LanguageComparator())

        // The switch is returned only when secondLayerHideLanguageSwitch is false and isMultiple()
        // holds for the list. For example, a single available language gives null. The current
        // item is built from settings.language.
        return if (settings.ccpa!!.secondLayerHideLanguageSwitch.not() && languages.isMultiple()) LanguageSwitch(
            languages = languages,
            current = LanguageItem(settings.language)
        ) else null
    }

    /**
     * Builds the privacy-policy link and then the imprint link, and drops any link whose isEmpty()
     * is true.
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

    /**
     * Orders items by fullName with compareValues, which puts null before any non-null value.
     */
    class LanguageComparator : Comparator<LanguageItem> {
        override fun compare(o1: LanguageItem, o2: LanguageItem) = compareValues(
            o1.fullName,
            o2.fullName
        )
    }

    companion object {
        /**
         * Used for every second-layer header.
         */
        private val defaultLogoPosition = LogoPosition.LEFT
    }
}
