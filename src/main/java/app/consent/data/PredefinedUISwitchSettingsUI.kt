/*
 * Describes a consent switch; both secondary constructors fix id to "consent" and leave label
 * null.
 */
package app.consent.data

import com.usercentrics.sdk.models.settings.d_2

data class PredefinedUISwitchSettingsUI(
    val id: String,
    val label: String? = null,
    val disabled: Boolean,
    val currentValue: Boolean
) {
    /**
     * Essential services get a disabled switch that still shows their current consent status.
     */
    constructor(service: Service) : this(
        id = "consent",
        label = null,
        disabled = service.isEssential,
        currentValue = service.consent.status
    )

    /**
     * Never disabled; the switch value is taken directly from the holder's consentValue.
     */
    constructor(tcfHolder: d_2) : this(
        id = "consent",
        label = null,
        disabled = false,
        currentValue = tcfHolder.consentValue
    )
}
