/*
 * Turns categories paired with their services into a two-level card tree: one card per category,
 * each holding a section of service cards, each of which holds a details block. map walks the
 * category list and calls buildCategorySection for each category, which calls buildServiceDetails
 * for each service. Category and service toggles are linked through ids: a category lists its
 * services' ids as group children, and each service names its category's id as its group. Labels
 * and the hideToggles flag are fixed at construction.
 */
package consent.ui

import app.consent.data.CardContent
import app.consent.data.CardEntry
import app.consent.data.CardSection
import app.consent.data.ConsentDetails
import app.consent.data.Service
import app.consent.data.ServiceLabels
import app.state.CategoryWithServices
import com.usercentrics.sdk.models.settings.ServicesIdStrategy
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

/**
 * All inputs are read-only, so one instance can map any number of lists; hideToggles affects only
 * service cards, never category cards.
 */
class CategoriesMapper(
    private val categoriesSectionLabel: String, // tabsCategoriesLabel
    private val servicesSectionLabel: String,
    private val consentLabel: String,
    private val hideToggles: Boolean,
    private val settings: UsercentricsSettings,
    private val serviceLabels: ServiceLabels,
    private val translations: LegalBasisLocalization
) {

    fun map(categoriesEntries: List<CategoryWithServices>): CardSection {
        // The category toggle is on when at least one of its services has consent: statuses false,
        // true, false give true, and a category with no services gives false. Essential categories
        // hide the toggle but still report this state.
        val entries = categoriesEntries.map { item ->
            CardEntry(
                id = item.category.categorySlug,
                label = item.category.label,
                description = item.category.description,
                details = ConsentDetails(
                    id = ServicesIdStrategy.id(item.category),
                    label = consentLabel,
                    description = "consent",
                    toggleVisible = item.category.isEssential.not(),
                    toggleState = item.services.any { service ->  service.consent.status },
                    groupId = null,
                    groupChildrenIds = item.services.map { ServicesIdStrategy.id(it) }
                ),
                section = buildCategorySection(item)
            )
        }
        return CardSection(label = categoriesSectionLabel, entries = entries)
    }

    /**
     * Produces exactly one section wrapped in CardContent.Sections; when hideToggles is true,
     * service cards carry no ConsentDetails, so they have neither a toggle nor a group link.
     */
    private fun buildCategorySection(categoryWithServices: CategoryWithServices): CardContent {
        val content = categoryWithServices.services.map { service ->
            CardEntry(
                id = service.id,
                label = service.name,
                description = null,
                details = when (hideToggles){
                    true -> null
                    // groupId points back to the category card built in map; the children list
                    // stays empty because a service has no children.
                    false -> ConsentDetails(
                        id = ServicesIdStrategy.id(service),
                        label = consentLabel,
                        description =  "consent",
                        toggleVisible = service.isEssential.not(),
                        toggleState = service.consent.status,
                        groupId = ServicesIdStrategy.id(categoryWithServices.category),
                        groupChildrenIds = emptyList()
                    )
                },
                section = buildServiceDetails(service)
            )
        }
        return CardSection(
            label = servicesSectionLabel,
            entries = content
        ).let { CardContent.Sections(listOf(it)) }
    }

    /**
     * A new ServiceDetailMapper is created on each call, so once per service card, from the shared
     * settings and labels; the section label comes from the legal-basis translations.
     */
    private fun buildServiceDetails(service: Service): CardContent {
        val labelsMapper = ServiceDetailMapper(settings, serviceLabels)
        return CardContent.Details(
            label = translations.labels.details,
            assetPath = null,
            items = labelsMapper.map(service)
        )
    }
}
