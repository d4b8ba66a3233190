/*
 * Pairs the predefined UI holder with the consent dependencies it uses.
 */
package app.consent4

import app.consent.ui.ConsentDependencies

internal class UiComposition(
    val uiHolder: PredefinedUIHolder,
    val uiApplication: ConsentDependencies,
)
