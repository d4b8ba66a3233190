/*
 * Describes one card entry: id, title, optional description, optional toggle and content.
 */
package app.consent.data

data class PredefinedTVSecondLayerCardEntry(
    val id: String,
    val title: String,
    val description: String?,
    val toggle: ConsentDetails?,
    val content: CardContent
)
