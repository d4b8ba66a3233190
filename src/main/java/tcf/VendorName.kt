/*
 * Maps a TCFVendor to its name, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorName : (TCFVendor) -> String {

    override fun invoke(it: TCFVendor): String {
        return it.name
    }
}
