/*
 * Maps a TCFVendor to its name, the same result VendorName gives.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorNameAlt : (TCFVendor) -> String {

    override fun invoke(it: TCFVendor): String {
        return it.name
    }
}
