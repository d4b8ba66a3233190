/*
 * Keeps bound toggles in sync with one shared boolean state. Binding aligns a toggle with the
 * group and sends its changes to onStateChange, which updates the group state and pushes it to the
 * other toggles before notifying the group listener.
 */
package app.toggle

import app.util3.addIfAbsent
import kotlin.properties.Delegates

class ToggleGroup(initialState: Boolean) : ToggleBinder {
    private val toggles: MutableList<Toggle> = mutableListOf()
    private var listener: (Boolean) -> Unit = {}
    /**
     * Runs only on a real change and skips toggles already at the new value, so the toggle that
     * started the change is not set again.
     */
    override var currentState: Boolean by Delegates.observable(initialState) { _, oldValue, newValue ->
        if (oldValue != newValue)
            for (toggle in toggles) {
                if (toggle.currentState != newValue)
                    toggle.currentState = newValue
            }
    }

    // A null listener is replaced by a no-op one
    override fun setListener(block: ((Boolean) -> Unit)?) {
        listener = block ?: {}
    }

    override fun bind(toggle: Toggle) {
        if (toggles.addIfAbsent(toggle)) {
            if (currentState != toggle.currentState)
                toggle.currentState = currentState
            toggle.setListener(::onStateChange)
        }
    }

    override fun unbind(toggle: Toggle) {
        toggle.setListener(null)
        toggles.remove(toggle)
    }

    override fun dispose() {
        // Each bound toggle is disposed before the list and listener are reset.
        toggles.forEach(Toggle::dispose)
        toggles.clear()
        listener = {}
    }

    fun onStateChange(newValue: Boolean) {
        currentState = newValue
        // The listener is called even when the value did not change.
        listener(newValue)
    }
}
