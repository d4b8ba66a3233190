package ui.model

/**
 * The base class for presentation models.
 */
sealed class PresentationModel
