/*
 * Maps a TCFVendor to its non-nullable showLegitimateInterestToggle flag, usable as a predicate.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorShowLegitimateInterestToggle : (TCFVendor) -> Boolean {

    override fun invoke(it: TCFVendor): Boolean {
        return it.showLegitimateInterestToggle
    }
}
