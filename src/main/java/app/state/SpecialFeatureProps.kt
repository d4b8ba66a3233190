/*
 * Immutable pairing of a TCF special feature with its checked state.
 */
package app.state

import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature

internal data class SpecialFeatureProps(
    val checked: Boolean,
    val specialFeature: TCFSpecialFeature
)
