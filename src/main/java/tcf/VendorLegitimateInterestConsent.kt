/*
 * Maps a TCFVendor to its legitimate-interest consent flag, which may be null.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorLegitimateInterestConsent : (TCFVendor) -> Boolean? {

    override fun invoke(it: TCFVendor): Boolean? {
        return it.legitimateInterestConsent
    }
}
