/*
 * Builds the powered-by text by joining label and URL label with a space, or returns null when
 * disabled.
 */
package app.consent

import app.consent.data.PoweredByInput
import app.consent.data.PoweredByLayout

internal object PoweredByMapper {
    fun mapPoweredBy(poweredBy: PoweredByInput): PoweredByLayout? {
        if (!poweredBy.isEnabled) {
            return null
        }
        return PoweredByLayout(text = "${poweredBy.label} ${poweredBy.urlLabel}")
    }
}
