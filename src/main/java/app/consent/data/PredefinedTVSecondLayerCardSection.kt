/*
 * Groups card entries under one section name, keeping their list order.
 */
package app.consent.data

data class PredefinedTVSecondLayerCardSection(
    val name: String,
    val entries: List<PredefinedTVSecondLayerCardEntry>
)
