/*
 * Maps a TCFVendor to its integer id, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorId : (TCFVendor) -> Int {

    override fun invoke(it: TCFVendor): Int {
        return it.id
    }
}
