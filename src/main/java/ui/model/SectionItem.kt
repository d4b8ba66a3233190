package ui.model

/**
 * The base class for the items of a section.
 */
sealed class SectionItem
