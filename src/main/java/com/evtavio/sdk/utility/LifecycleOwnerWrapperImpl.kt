/*
 * Exposes the lifecycle state of the whole app process, not of any single activity.
 */
package com.evtavio.sdk.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.evtavio.sdk.interfaces.utility.ILifecycleOwner

internal class LifecycleOwnerWrapperImpl : ILifecycleOwner {
    override fun getCurrentState(): Lifecycle.State {
        return ProcessLifecycleOwner.get().lifecycle.currentState
    }
}
