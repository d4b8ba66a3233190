/*
 * Maps a TCFPurpose to its consent flag, which may be null.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeConsent : (TCFPurpose) -> Boolean? {

    override fun invoke(it: TCFPurpose): Boolean? {
        return it.consent
    }
}
