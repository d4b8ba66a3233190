/*
 * Immutable pairing of a TCF stack with its checked state.
 */
package app.state

import com.usercentrics.sdk.services.tcf.interfaces.TCFStack

internal data class StackProps(
    val checked: Boolean,
    val stack: TCFStack
)
