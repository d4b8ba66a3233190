/*
 * Turns a TCF vendor into the ordered list of consent detail items shown for it, one optional item
 * per aspect of the vendor. map calls each section builder in a fixed order and keeps only the
 * items that come back non-null. Text sections take their headings from the TCF2 settings and
 * their content from the vendor's own lists. Link sections come from the vendor URLs that
 * VendorUrlsHelper resolves against the same settings. The only state is the two constructor
 * values, so calls need no particular order.
 */
package app.tcf.vendor

import E8.VendorUrlsHelper
import K7.TCFLabelsProvider
import app.consent.data.ConsentItem
import app.consent.data.ConsentItem.Companion.mapContent
import app.consent.data.ConsentItem.Companion.mapPurposesWithRetention
import app.consent.data.ConsentItem.LinkItem
import app.consent.data.ConsentItem.TextItem
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

class VendorDetailsMapper(
    val settings: UsercentricsSettings,
    val labels: TCFLabelsProvider
) {

    fun requireTcf2Settings(): TCF2Settings {
        // Throws a NullPointerException when settings carry no TCF2 block, so any section that
        // reaches this call fails for such settings; only mapTransferOutsideEU and mapPrivacyLink
        // never call it.
        return settings.tcf2!!
    }

    fun map(vendor: TCFVendor): List<ConsentItem> {
        // listOfNotNull drops skipped sections and keeps the listed order, so a vendor with only
        // features and data categories yields exactly two items in that order, and a vendor with
        // nothing yields an empty list.
        return listOfNotNull(
            mapPurposes(vendor),
            mapLegitimateInterestPurposes(vendor),
            mapSpecialPurposes(vendor),
            mapFeatures(vendor),
            mapSpecialFeatures(vendor),
            mapDataCategories(vendor),
            mapTransferOutsideEU(vendor),
            mapPrivacyLink(vendor),
            mapLegitimateInterestLink(vendor),
            mapDataRetention(vendor)
        )
    }

    /**
     * Purposes are paired with the vendor's per-purpose retention, which is null when the vendor
     * has no retention data, and with the retention period label.
     */
    fun mapPurposes(vendor: TCFVendor): ConsentItem? {
        return if (vendor.purposes.isNotEmpty()) {
            TextItem(
                description = requireTcf2Settings().vendorPurpose,
                content = mapPurposesWithRetention(
                    purposes = vendor.purposes,
                    purposesRetention = vendor.dataRetention?.purposes,
                    stdRetentionDescription = requireTcf2Settings().dataRetentionPeriodLabel
                )
            )
        } else {
            null
        }
    }

    /**
     * Unlike purposes, these entries carry no retention data; only their names are passed on.
     */
    fun mapLegitimateInterestPurposes(vendor: TCFVendor): ConsentItem? {
        return if (vendor.legitimateInterestPurposes.isNotEmpty()) {
            TextItem(
                description = requireTcf2Settings().vendorLegitimateInterestPurposes,
                content = mapContent(content = vendor.legitimateInterestPurposes.map { it.name })
            )
        } else {
            null
        }
    }

    /**
     * Mirrors mapPurposes, but reads retention from the special-purpose entries of the vendor's
     * retention data.
     */
    fun mapSpecialPurposes(vendor: TCFVendor): ConsentItem? {
        return if (vendor.specialPurposes.isNotEmpty()) {
            TextItem(
                description = requireTcf2Settings().vendorSpecialPurposes,
                content = mapPurposesWithRetention(
                    purposes = vendor.specialPurposes,
                    purposesRetention = vendor.dataRetention?.specialPurposes,
                    stdRetentionDescription = requireTcf2Settings().dataRetentionPeriodLabel
                )
            )
        } else {
            null
        }
    }

    fun mapFeatures(vendor: TCFVendor): ConsentItem? {
        return if (vendor.features.isNotEmpty()) {
            TextItem(
                description = requireTcf2Settings().vendorFeatures,
                content = mapContent(content = vendor.features.map { it.name })
            )
        } else {
            null
        }
    }

    fun mapSpecialFeatures(vendor: TCFVendor): ConsentItem? {
        return if (vendor.specialFeatures.isNotEmpty()) {
            TextItem(
                description = requireTcf2Settings().vendorSpecialFeatures,
                content = mapContent(content = vendor.specialFeatures.map { it.name })
            )
        } else {
            null
        }
    }

    fun mapDataCategories(vendor: TCFVendor): ConsentItem? {
        return if (vendor.dataCategories.isNotEmpty()) {
            TextItem(
                description = requireTcf2Settings().categoriesOfDataLabel,
                content = mapContent(content = vendor.dataCategories.map { it.name })
            )
        } else {
            null
        }
    }

    fun mapTransferOutsideEU(vendor: TCFVendor): ConsentItem? {
        // Both headings come from two different sources: the settings labels and the TCF labels
        // provider.
        val transferToThirdCountries = settings.labels.transferToThirdCountries
        val vendorsOutsideEU = labels.vendorsOutsideEU
        val isVisible = transferToThirdCountries.isNotBlank() && vendorsOutsideEU.isNotBlank()

        // The flag may be null, and null counts as false, so unknown transfers show nothing; blank
        // labels also hide the item.
        return if (vendor.dataSharedOutsideEU == true && isVisible) {
            TextItem(
                description = transferToThirdCountries,
                content = vendorsOutsideEU
            )
        } else {
            null
        }
    }

    /**
     * Vendor URLs are resolved again for each link; no item appears when there are no URLs or no
     * privacy URL.
     */
    fun mapPrivacyLink(vendor: TCFVendor): ConsentItem? {
        return VendorUrlsHelper.getVendorUrls(
            vendor = vendor,
            settings = settings
        )?.privacy?.let { privacyUrl ->
            LinkItem(
                description = settings.labels.privacyPolicyLinkText,
                content = settings.labels.policyOf,
                link = privacyUrl
            )
        }
    }

    /**
     * Uses the same content label as the privacy link but takes its heading from the TCF2
     * settings.
     */
    fun mapLegitimateInterestLink(vendor: TCFVendor): ConsentItem? {
        return VendorUrlsHelper.getVendorUrls(
            vendor = vendor,
            settings = settings
        )?.legIntClaim?.let { legIntUrl ->
            LinkItem(
                description = requireTcf2Settings().legitimateInterestLabel,
                content = settings.labels.policyOf,
                link = legIntUrl
            )
        }
    }

    fun mapDataRetention(vendor: TCFVendor): ConsentItem? {
        // Appears only when a standard retention value exists, and its content is that value's
        // toString text.
        return vendor.dataRetention?.stdRetention?.let {
            TextItem(
                description = requireTcf2Settings().dataRetentionPeriodLabel,
                content = vendor.dataRetention?.stdRetention.toString()
            )
        }
    }
}
