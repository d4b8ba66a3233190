/*
 * Supplies the default field order as the value of `two`: a MapVersion pairing each consent
 * section with the ordered labels of the fields it holds. mapOf keeps insertion order, so sections
 * iterate as CORE, PUBLISHER_TC, VENDORS_ALLOWED, VENDORS_DISCLOSED.
 */
package consent.tcf.sequence

import tcfields.ConsentField
import tcfields.ConsentSection

/**
 * Unlike ModelVersionMap, this holds field labels per section rather than a bare list of sections,
 * so readers of `two` must check which SequenceVersionMap subclass they get.
 */
internal class DefaultVersionMap : VersionMapHolder() {
    /**
     * CORE carries nineteen labels, PUBLISHER_TC five, and the two vendor sections one each; keys
     * are each field's label string, so a label change alters the keys here.
     */
    override var two: SequenceVersionMap = SequenceVersionMap.MapVersion(
        map = mapOf(
            ConsentSection.CORE to listOf(
                ConsentField.version.label,
                ConsentField.created.label,
                ConsentField.lastUpdated.label,
                ConsentField.cmpId.label,
                ConsentField.cmpVersion.label,
                ConsentField.consentScreen.label,
                ConsentField.consentLanguage.label,
                ConsentField.vendorListVersion.label,
                ConsentField.policyVersion.label,
                ConsentField.isServiceSpecific.label,
                ConsentField.useNonStandardStacks.label,
                ConsentField.specialFeatureOptins.label,
                ConsentField.purposeConsents.label,
                ConsentField.purposeLegitimateInterests.label,
                ConsentField.purposeOneTreatment.label,
                ConsentField.publisherCountryCode.label,
                ConsentField.vendorConsents.label,
                ConsentField.vendorLegitimateInterests.label,
                ConsentField.publisherRestrictions.label,
            ),
            ConsentSection.PUBLISHER_TC to listOf(
                ConsentField.publisherConsents.label,
                ConsentField.publisherLegitimateInterests.label,
                ConsentField.numCustomPurposes.label,
                ConsentField.publisherCustomConsents.label,
                ConsentField.publisherCustomLegitimateInterests.label,
            ),
            ConsentSection.VENDORS_ALLOWED to listOf(
                ConsentField.vendorsAllowed.label
            ),
            ConsentSection.VENDORS_DISCLOSED to listOf(
                ConsentField.vendorsDisclosed.label
            )
        )
    )
}
