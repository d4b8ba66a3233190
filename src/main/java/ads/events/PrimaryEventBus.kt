/*
 * Process-wide broadcast of nullable ad availability results, sent with invokeEvent and read from
 * events.
 */
package ads.events

import ads.model.AdAvailabilityResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PrimaryEventBus {

    /**
     * Has no replay or buffer, so emit waits for current collectors, and collectors that start
     * later miss earlier events.
     */
    private val mutableEvents = MutableSharedFlow<AdAvailabilityResult?>()
    val events = mutableEvents.asSharedFlow()

    suspend fun invokeEvent(event: AdAvailabilityResult?) {
        mutableEvents.emit(event)
    }
}
