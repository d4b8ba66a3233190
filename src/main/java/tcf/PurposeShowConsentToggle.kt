/*
 * Maps a TCFPurpose to its showConsentToggle flag, which is never null here.
 */
package tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeShowConsentToggle : (TCFPurpose) -> Boolean {

    override fun invoke(it: TCFPurpose): Boolean {
        return it.showConsentToggle
    }
}
