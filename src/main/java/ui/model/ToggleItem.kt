package ui.model

import ui.toggle.ToggleData

/**
 * Represents a toggle item with an ID, name, and associated ToggleData.
 *
 */
class ToggleItem(
    val id: String,
    val name: String,
    val toggle: ToggleData?
) : PresentationModel()
