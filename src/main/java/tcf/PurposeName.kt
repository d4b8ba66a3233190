/*
 * Maps a TCFPurpose to its name, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeName : (TCFPurpose) -> String {

    override fun invoke(it: TCFPurpose): String {
        return it.name
    }
}
