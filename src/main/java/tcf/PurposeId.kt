/*
 * Maps a TCFPurpose to its integer id, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeId : (TCFPurpose) -> Int {

    override fun invoke(it: TCFPurpose): Int {
        return it.id
    }
}
