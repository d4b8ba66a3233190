/*
 * Arranges the optional consent buttons into display rows, copying each present config into a new
 * ButtonConfig; rows with no buttons are dropped.
 */
package app.consent

import app.consent.data.ButtonConfig

class ButtonLayout(
    val acceptButton: ButtonConfig? = null,
    val denyButton: ButtonConfig? = null,
    val settingsButton: ButtonConfig? = null,
    val closeButton: ButtonConfig? = null,
    val saveButton: ButtonConfig? = null
) {
    /**
     * Returns null rather than an empty list so listOfNotNull in the callers skips the row.
     */
    private fun copyButtons(vararg buttons: ButtonConfig?): List<ButtonConfig>? {
        return buttons.filterNotNull()
            .map { ButtonConfig(it.label, it.type, it.customization) }
            .takeIf { it.isNotEmpty() }
    }

    fun mapButtons(): List<List<ButtonConfig>> {
        return listOfNotNull(
            copyButtons(denyButton, acceptButton),
            copyButtons(closeButton),
            copyButtons(settingsButton),
            copyButtons(saveButton)
        )
    }

    /**
     * Puts every present button in one row, save first and accept last.
     */
    fun mapButtonsLandscape(): List<List<ButtonConfig>> {
        return listOfNotNull(
            copyButtons(saveButton, closeButton, settingsButton, denyButton, acceptButton)
        )
    }
}
