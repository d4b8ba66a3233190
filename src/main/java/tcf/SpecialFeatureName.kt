/*
 * Maps a TCFSpecialFeature to its name, as a reusable function object.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature

object SpecialFeatureName : (TCFSpecialFeature) -> String {

    override fun invoke(it: TCFSpecialFeature): String {
        return it.name
    }
}
