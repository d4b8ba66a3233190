/*
 * Maps a TCFPurpose to its non-nullable showLegitimateInterestToggle flag, for use as a predicate.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeShowLegitimateInterestToggle : (TCFPurpose) -> Boolean {

    override fun invoke(it: TCFPurpose): Boolean {
        return it.showLegitimateInterestToggle
    }
}
