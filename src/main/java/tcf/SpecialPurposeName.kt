/*
 * Maps a TCFSpecialPurpose to its name, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose

object SpecialPurposeName : (TCFSpecialPurpose) -> String {

    override fun invoke(it: TCFSpecialPurpose): String {
        return it.name
    }
}
