/*
 * Maps a TCFPurpose to its legitimate-interest consent flag, which may be null.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeLegitimateInterestConsent : (TCFPurpose) -> Boolean? {

    override fun invoke(it: TCFPurpose): Boolean? {
        return it.legitimateInterestConsent
    }
}
