/*
 * Bundles controller config, predefined UI controller and language-update props as one value with
 * structural equality.
 */
package app.consent4

import app.consent.ui.PredefinedUiController
import app.controller.ControllerConfig
import app.state.LanguageUpdateProps

internal data class PredefinedUIHolder(
    val data: ControllerConfig,
    val consentManager: PredefinedUiController,
    val viewHandlers: LanguageUpdateProps,
)
