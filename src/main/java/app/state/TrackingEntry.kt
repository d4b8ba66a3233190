package app.state

import app.function.Block

/**
 * One-shot delivery slot: callbacks wait for a non-null value, run once, then are dropped.
 */
internal class TrackingEntry {
    @Volatile
    var value: Any? = null
        private set

    val callbacks = mutableListOf<Block>()

    fun disposeAll() {
        callbacks.clear()
        disposeValue()
    }

    fun disposeValue() {
        value = null
    }

    /**
     * Emitting null clears the value and delivers nothing, leaving pending callbacks queued.
     */
    fun emit(value: Any?) {
        set(value)
        invokeCallback()
    }

    fun invokeCallback() {
        // Nothing to deliver yet, keep the callbacks for later
        val unwrappedValue = value ?: return
        // Create a copy of the callbacks list to avoid reentrancy
        // This is necessary to avoid a Concurrent exception if a callback causes a subscribe
        val tempCallbacks = callbacks.toList()
        // Clear the list of callbacks as it is a one time usage
        callbacks.clear()
        tempCallbacks.forEach { callback -> callback(unwrappedValue) }
    }

    fun set(value: Any?) {
        this.value = value
    }

    fun subscribe(callback: Block) {
        // Check if a value is available
        val unwrappedValue = value
        if (unwrappedValue != null) {
            // If it is, invoke the callback block directly
            callback(unwrappedValue)
        } else {
            // Otherwise, store the callback for future invocations
            callbacks.add(callback)
        }
    }
}
