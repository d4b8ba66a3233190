/*
 * Second-layer button layout and close-button visibility, both optional and null by default.
 */
package app.state

internal data class SecondLayerStyleSettings(
    val buttonLayout: TrackingConfig? = null,
    val showCloseButton: Boolean? = null
)
