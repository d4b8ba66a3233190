/*
 * Maps a TCFStack to its name, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFStack

object StackName : (TCFStack) -> String {

    override fun invoke(it: TCFStack): String {
        return it.name
    }
}
