/*
 * Fans values out to listeners, parks the latest one while none are subscribed, and replays it
 * once to the next subscriber.
 */
package events2

import app.state.DisposableEventListener

open class EventRelay {
    private val subscribers = mutableListOf<DisposableEventListener?>()

    private var bufferedValue: Any? = null

    fun clearBuffer() {
        bufferedValue = null
    }

    fun emit(value: Any?) {
        if (subscribers.isEmpty()) {
            // Each emit here overwrites it, so only the newest unsent value survives.
            bufferedValue = value
            return
        }
        subscribers.forEach { it?.call(value) }
    }

    fun subscribe(disposableEvent: DisposableEventListener) {
        subscribers.add(disposableEvent)
        // A buffered null counts as empty, so it is never replayed.
        bufferedValue?.let {
            disposableEvent.call(it)
            clearBuffer()
        }
    }

    fun tearDown() {
        subscribers.clear()
        bufferedValue = null
    }

}
