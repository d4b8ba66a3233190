/*
 * Holds a dialog's title, text, optional logo URL and two button lists.
 */
package app.consent.data

class ActionDialog(
    val title: String,
    val content: String,
    val logoUrl: String?,
    val primaryActions: List<ActionButton>,
    val secondaryActions: List<ActionButton>
)
