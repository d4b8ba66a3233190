package ui.model

/**
 * Displays a historic overview of consent decisions.
 *
 */
class DecisionHistory(
    val title: String,
    val history: List<Vitals>,
    val decisionLabel: String,
    val dateLabel: String
): PresentationModel()
