package ui.model

/**
 * Represents a title for a section in the UI.
 *
 */
data class SectionTitle(
    val title: String
) : SectionItem() {
    /**
     * Replaces the generated data class text with a fixed UCSectionTitlePM prefix.
     */
    override fun toString(): String = "UCSectionTitlePM(title=$title)"
}
