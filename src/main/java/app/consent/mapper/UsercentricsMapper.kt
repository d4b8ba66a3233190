/*
 * Converts Usercentrics settings and the fetched service details into a list of app Service
 * objects sorted by name. map indexes categories by slug and sends each consent template through
 * buildConsentService, which adds category data to the ServiceData built by buildServiceInfo.
 * Sub-consents reuse that same builder. buildServiceInfo pairs a template with the API service of
 * the same id and version, or with a minimal service built from the template, and
 * resolveLegalBasis picks the legal basis text.
 */
package app.consent.mapper

import app.consent.data.DataDistribution
import app.consent.data.ProcessingCompany
import app.consent.data.Service
import app.consent.data.ServiceData
import app.consent.data.ServiceOptions
import app.consent.data.ServiceUrls
import app.consent.model.ConsentTemplateBase
import com.usercentrics.sdk.v2.settings.data.ServiceConsentTemplate
import com.usercentrics.sdk.v2.settings.data.SubConsentTemplate
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import extensions.sortedAlphaBy

internal class UsercentricsMapper(
    private val idsGenerator: AppContext
): ConsentMapper {
    override fun map(
        apiSettings: UsercentricsSettings,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization
    ): List<Service> {
        // If two categories share a slug, associateBy keeps the last one. With no categories at
        // all, every service gets an empty label, isEssential false, and a status set only by its
        // default consent status.
        val categories = apiSettings.categories?.associateBy { it.categorySlug } ?: emptyMap()
        val services = apiSettings.consentTemplates
            .map { template -> buildConsentService(template, apiServices, translations, categories) }

        return services.sortedAlphaBy { it.name }
    }

    private fun buildConsentService(
        template: ServiceConsentTemplate,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization,
        categories: Map<String, UsercentricsCategory>
    ): Service {
        // A null or unknown slug gives a null category here, so the service gets an empty label
        // and is not essential.
        val category = categories[template.categorySlug]
        val built = buildServiceInfo(template, apiServices, translations)

        // instanceId is drawn from idsGenerator on every call, so mapping the same settings twice
        // gives different instance ids; sub-consents are ServiceData and get none.
        return Service(
            dataCollected = built.dataCollected,
            dataDistribution = built.dataDistribution,
            dataPurposes = built.dataPurposes,
            dataRecipients = built.dataRecipients,
            serviceDescription = built.serviceDescription,
            id = built.id,
            legalBasis = built.legalBasis,
            name = built.name,
            processingCompany = built.processingCompany,
            retentionPeriodDescription = built.retentionPeriodDescription,
            technologiesUsed = built.technologiesUsed,
            urls = built.urls,
            version = built.version,
            categorySlug = template.categorySlug ?: "",
            categoryLabel = category?.label ?: "",
            serviceOptions = ServiceOptions(history = emptyList(), status = isDefaultActive(template, category)),
            isEssential = category?.isEssential ?: false,
            disableLegalBasis = built.disableLegalBasis ?: false,
            instanceId = idsGenerator.generateProcessorId(),
            subConsents = mapSubConsents(template.subConsents, apiServices, translations),
            cookieMaxAgeSeconds = built.cookieMaxAgeSeconds,
            usesNonCookieAccess = built.usesNonCookieAccess,
            deviceStorageDisclosureUrl = built.deviceStorageDisclosureUrl,
            deviceStorage = built.deviceStorage,
            isHidden = built.isHidden,
            defaultConsentStatus = template.defaultConsentStatus
        )
    }

    /**
     * Groups as (category present and essential) or (defaultConsentStatus, with null read as
     * false). An essential category with defaultConsentStatus false gives true; a non-essential
     * one with defaultConsentStatus null gives false.
     */
    private fun isDefaultActive(template: ServiceConsentTemplate, category: UsercentricsCategory?): Boolean {
        return category != null && category.isEssential || template.defaultConsentStatus ?: false
    }

    private fun mapSubConsents(
        subConsents: List<SubConsentTemplate>,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization
    ): List<ServiceData> {
        // Each sub-consent is matched against the same apiServices list by its own template id and
        // version.
        return subConsents.map { buildServiceInfo(it, apiServices, translations) }
    }

    private fun buildServiceInfo(
        template: ConsentTemplateBase,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization
    ): ServiceData {
        // A template with no match gets a minimal service built from the template, so the fields
        // below read that object's values.
        val service: UsercentricsService = findMatchingService(template, apiServices)

        // dataPurposes falls back to the plain dataPurposes only when the list is empty, and a
        // null or blank dataProcessor becomes an empty name.
        return ServiceData(

            dataCollected = service.dataCollectedList,

            dataDistribution = DataDistribution(
                locationOfProcessing = service.locationOfProcessing,
                thirdCountry = service.thirdCountryTransfer
            ),

            dataPurposes = service.dataPurposesList.ifEmpty { service.dataPurposes },

            dataRecipients = service.dataRecipientsList,

            serviceDescription = service.descriptionOfService,

            id = template.templateId,

            legalBasis = resolveLegalBasis(template, service, translations),

            name = service.dataProcessor.takeIf { !it.isNullOrBlank() }.orEmpty(),

            processingCompany = ProcessingCompany(
                address = service.addressOfProcessingCompany,
                dpoEmail = service.dataProtectionOfficer,
                name = service.nameOfProcessingCompany
            ),

            retentionPeriodDescription = service.retentionPeriodDescription,

            technologiesUsed = service.technologyUsed,

            urls = ServiceUrls(
                cookiePolicyURL = service.cookiePolicyURL,
                dpaURL = service.linkToDpa,
                optOutURL = service.optOutUrl,
                privacyPolicyURL = service.privacyPolicyURL
            ),

            version = template.version,

            disableLegalBasis = if (template is ServiceConsentTemplate) template.disableLegalBasis else false,

            cookieMaxAgeSeconds = service.cookieMaxAgeSeconds,
            usesNonCookieAccess = service.usesNonCookieAccess,
            deviceStorageDisclosureUrl = service.deviceStorageDisclosureUrl,
            deviceStorage = service.deviceStorage,
            dpsDisplayFormat = service.dpsDisplayFormat,
            isHidden = service.isHidden
        )
    }

    /**
     * Both templateId and version must match, so an API entry for another version of the same
     * template is skipped; with several matches the first in list order wins.
     */
    private fun findMatchingService(
        template: ConsentTemplateBase,
        apiServices: List<UsercentricsService>
    ): UsercentricsService {
        return apiServices
            .firstOrNull { template.templateId == it.templateId && template.version == it.version }
            ?: createDefaultService(template)
    }

    /**
     * Only the id, version, category slug, description and the hidden and deactivated flags come
     * from the template; every other field keeps its constructor default.
     */
    private fun createDefaultService(template: ConsentTemplateBase): UsercentricsService {
        return UsercentricsService(
            templateId = template.templateId,
            version = template.version,
            categorySlug = template.categorySlug,
            description = template.description,
            isHidden = template.isHidden,
            isDeactivated = template.isDeactivated
        )
    }

    /**
     * Only a ServiceConsentTemplate can supply its own list; sub-consent templates go straight to
     * the service values.
     */
    private fun resolveLegalBasis(
        template: ConsentTemplateBase,
        service: UsercentricsService,
        translations: LegalBasisLocalization
    ): List<String> {

        return when {

            template is ServiceConsentTemplate -> {
                val legalBasisList = template.legalBasisList

                // Each entry is used as a key into translations.data and is kept unchanged when it
                // has no translation or data is null. The return exits the function at once and
                // skips the service fallbacks.
                if (!legalBasisList.isNullOrEmpty()) {
                    return legalBasisList.map { basis ->
                        translations.data?.get(basis) ?: basis
                    }
                }
                if (service.legalBasisList.isNotEmpty()) {
                    service.legalBasisList
                } else {
                    // With no list on either side, the single legalGround is wrapped in a
                    // one-element list.
                    listOf(service.legalGround)
                }
            }

            service.legalBasisList.isNotEmpty() -> service.legalBasisList

            else -> listOf(service.legalGround)
        }
    }
}
