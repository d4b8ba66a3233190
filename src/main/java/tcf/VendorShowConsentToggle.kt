/*
 * Maps a TCFVendor to its non-nullable showConsentToggle flag, usable as a predicate.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorShowConsentToggle : (TCFVendor) -> Boolean {

    override fun invoke(it: TCFVendor): Boolean {
        return it.showConsentToggle
    }
}
