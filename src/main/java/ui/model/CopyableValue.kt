package ui.model

import app.function.Action

/**
 * Represents a copyable value item with a label, value, aria-label, and a function to handle the copy action.
 *
 */
class CopyableValue(
    val label: String,
    val value: String,
    val ariaLabel: String,
    val onCopyControllerId: Action
) : SectionItem()
