/*
 * Immutable pairing of a TCF purpose with its consent and legitimate-interest check states.
 */
package app.state

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

data class PurposeProps(
    val checked: Boolean,
    val legitimateInterestChecked: Boolean,
    val purpose: TCFPurpose
)
