/*
 * Maps a TCFVendor to its consent flag, which may be null.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorConsent : (TCFVendor) -> Boolean? {

    override fun invoke(it: TCFVendor): Boolean? {
        return it.consent
    }
}
