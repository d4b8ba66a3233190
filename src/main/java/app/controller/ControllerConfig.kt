/*
 * Groups a controller id with its UI variant and full-layer settings.
 */
package app.controller

import app.consent.data.FullLayerModel
import app.consent.model.ConsentVariant

class ControllerConfig(
    val controllerId: String,
    val uiVariant: ConsentVariant,
    val settings: FullLayerModel
)
