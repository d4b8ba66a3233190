/*
 * Process-wide broadcast of nullable ad events; invokeEvent suspends until current collectors take
 * each event, and nothing is replayed.
 */
package ads.events

import ads.model.AdEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object SecondaryEventBus {

    private val mutableEvents = MutableSharedFlow<AdEvent?>()
    val events = mutableEvents.asSharedFlow()

    suspend fun invokeEvent(event: AdEvent?) {
        mutableEvents.emit(event)
    }
}
