/*
 * Turns one Service into the items of a detail view. map calls one private builder per section and
 * drops the nulls, so the list follows the order of those calls. Text and list fields become
 * TextItem, and URL fields become LinkItem, whose link text comes from settings labels and whose
 * description comes from ServiceLabels. List fields pass through nonBlank first, so a list holding
 * only blank strings yields no item.
 */
package consent.ui

import app.consent.data.ConsentItem
import app.consent.data.Service
import app.consent.data.ServiceLabels
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

/**
 * Maps a [Service] to a flat list of [ConsentItem]s for display in the service detail view.
 *
 * Each non-blank field on the service produces one item.
 */
class ServiceDetailMapper(
    private val settings: UsercentricsSettings,
    private val labels: ServiceLabels,
)
{
    /**
     * Display order is fixed here; processing company is second though its builder is defined
     * later. Example: a service with only a description and a privacy policy URL gives two items,
     * a TextItem then a LinkItem.
     */
    fun map(service: Service): List<ConsentItem> = listOfNotNull(
        descriptionItem(service),
        processingCompanyItem(service),
        dataPurposesItem(service),
        technologiesUsedItem(service),
        dataCollectedItem(service),
        legalBasisItem(service),
        processingLocationItem(service),
        retentionPeriodItem(service),
        thirdPartyCountryItem(service),
        dataRecipientsItem(service),
        privacyPolicyItem(service),
        cookiePolicyItem(service),
        opOutItem(service),
        dataProcessingAgreementItem(service),
    )

    /**
     * isNotBlank rather than isNotEmpty, so a description of only spaces produces no item.
     */
    private fun descriptionItem(service: Service): ConsentItem? =
        service.serviceDescription.takeIf { it.isNotBlank() }
            ?.let { ConsentItem.TextItem(labels.descriptionTitle, it) }

    /**
     * Blank entries are removed before the emptiness check. For example, ["", "Analytics"] yields
     * one item whose content mapContent builds from ["Analytics"] and the section's
     * titleDescription, while [" "] yields null.
     */
    private fun dataPurposesItem(service: Service): ConsentItem? =
        service.dataPurposes.nonBlank()
            .takeIf { it.isNotEmpty() }?.let { items ->
                ConsentItem.TextItem(labels.dataPurposes.title, ConsentItem.mapContent(items, labels.dataPurposes.titleDescription))
            }

    private fun technologiesUsedItem(service: Service): ConsentItem? =
        service.technologiesUsed.nonBlank()
            .takeIf { it.isNotEmpty() }?.let { items ->
                ConsentItem.TextItem(labels.technologiesUsed.title, ConsentItem.mapContent(items, labels.technologiesUsed.titleDescription))
            }

    private fun dataCollectedItem(service: Service): ConsentItem? =
        service.dataCollected.nonBlank()
            .takeIf { it.isNotEmpty() }?.let { items ->
                ConsentItem.TextItem(labels.dataCollected.title, ConsentItem.mapContent(items, labels.dataCollected.titleDescription))
            }

    private fun legalBasisItem(service: Service): ConsentItem? =
        service.legalBasis.nonBlank()
            .takeIf { it.isNotEmpty() }?.let { items ->
                ConsentItem.TextItem(labels.legalBasis.title, ConsentItem.mapContent(items, labels.legalBasis.titleDescription))
            }

    private fun processingCompanyItem(service: Service): ConsentItem? {
        // Builds "name\naddress" from whichever parts are non-blank; the trailing takeIf makes the
        // whole function return null when neither part was appended.
        val text = buildString {
            // A name of "N" with address "A" gives "N\nA"; a blank name with address "A" gives
            // just "A".
            service.processingCompany.name.takeIf { it.isNotBlank() }?.let { append(it) }
            service.processingCompany.address.takeIf { it.isNotBlank() }?.let {
                // Separate the address from the name only when a name was written
                if (isNotEmpty()) append("\n")
                append(it)
            }
        }.takeIf { it.isNotBlank() } ?: return null
        return ConsentItem.TextItem(labels.processingCompanyTitle, text)
    }

    private fun processingLocationItem(service: Service): ConsentItem? =
        service.dataDistribution.processingLocation.takeIf { it.isNotBlank() }
            ?.let { ConsentItem.TextItem(labels.dataDistribution.processingLocationTitle, it) }

    private fun retentionPeriodItem(service: Service): ConsentItem? =
        service.retentionPeriodDescription.takeIf { it.isNotBlank() }
            ?.let { ConsentItem.TextItem(labels.retentionPeriodTitle, it) }

    /**
     * thirdPartyCountries is a single string, wrapped in a one-element list so it gets the same
     * mapContent formatting as the list-valued sections.
     */
    private fun thirdPartyCountryItem(service: Service): ConsentItem? =
        service.dataDistribution.thirdPartyCountries.takeIf { it.isNotBlank() }?.let { country ->
            ConsentItem.TextItem(
                labels.dataDistribution.thirdPartyCountriesTitle,
                ConsentItem.mapContent(listOf(country), labels.dataDistribution.thirdPartyCountriesDescription),
            )
        }

    /**
     * Unlike the other list sections, mapContent is called here without a description argument.
     */
    private fun dataRecipientsItem(service: Service): ConsentItem? =
        service.dataRecipients.nonBlank()
            .takeIf { it.isNotEmpty() }?.let { items ->
                ConsentItem.TextItem(labels.dataRecipientsTitle, ConsentItem.mapContent(items))
            }

    /**
     * Skipped only when the service's URL is blank; the link text from settings is used even if it
     * is empty.
     */
    private fun privacyPolicyItem(service: Service): ConsentItem? =
        service.urls.privacyPolicy.takeIf { it.isNotBlank() }?.let { url ->
            ConsentItem.LinkItem(
                text = settings.labels.privacyPolicyLinkText,
                description = labels.urls.privacyPolicyTitle,
                url = url,
            )
        }

    private fun cookiePolicyItem(service: Service): ConsentItem? =
        service.urls.cookiePolicy.takeIf { it.isNotBlank() }?.let { url ->
            ConsentItem.LinkItem(
                text = settings.labels.cookiePolicyLinkText,
                description = labels.urls.cookiePolicyTitle,
                url = url,
            )
        }

    private fun opOutItem(service: Service): ConsentItem? =
        service.urls.optOut.takeIf { it.isNotBlank() }?.let { url ->
            ConsentItem.LinkItem(
                text = settings.labels.furtherInformationOptOut,
                description = labels.urls.optOutTitle,
                url = url,
            )
        }

    /**
     * The data processing agreement item uses the URL itself as its description, rather than a
     * ServiceLabels title.
     */
    private fun dataProcessingAgreementItem(service: Service): ConsentItem? =
        service.urls.dataProcessingAgreement.takeIf { it.isNotBlank() }?.let { url ->
            ConsentItem.LinkItem(
                text = settings.labels.linkToDpaInfo,
                description = url,
                url = url,
            )
        }

    /**
     * Keeps the original order and any duplicates; only empty or whitespace-only strings are
     * dropped.
     */
    private fun List<String>.nonBlank(): List<String> = filter { it.isNotBlank() }
}
