/*
 * Function object that maps a TCFFeature to its name, usable as a selector.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature

object FeatureName : (TCFFeature) -> String {

    override fun invoke(it: TCFFeature): String {
        return it.name
    }
}
