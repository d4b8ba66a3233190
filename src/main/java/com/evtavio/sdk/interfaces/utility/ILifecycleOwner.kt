/*
 * Reports the current Android lifecycle state of whatever implements this interface.
 */
package com.evtavio.sdk.interfaces.utility

import androidx.lifecycle.Lifecycle

interface ILifecycleOwner {
    fun getCurrentState(): Lifecycle.State
}
