/*
 * Converts stored service consent options into UI consent state, turning each history entry into
 * an item whose label depends on its status and on whether consent was implicit or explicit.
 */
package app.consent

import app.consent.data.ConsentHistoryEntry
import app.consent.data.ConsentHistoryItem
import app.consent.data.ExplicitFlag
import app.consent.data.ServiceConsentState
import app.consent.data.ServiceOptions
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

internal open class LegacyConsentMapper(
    private val settings: UsercentricsSettings
) {
    /**
     * A true status that is not IMPLICIT falls to labels.yes, as does a false status whose type is
     * neither IMPLICIT nor EXPLICIT.
     */
    private fun labelFor(entry: ConsentHistoryEntry): String = when {
        entry.status && entry.type == ExplicitFlag.IMPLICIT -> settings.labels.yesImplicit
        !entry.status && entry.type == ExplicitFlag.IMPLICIT -> settings.labels.noImplicit
        !entry.status && entry.type == ExplicitFlag.EXPLICIT -> settings.labels.no
        else -> settings.labels.yes
    }

    fun predefinedUIServiceConsent(legacyConsent: ServiceOptions): ServiceConsentState {
        return ServiceConsentState(
            legacyConsent.history.map { item ->
                ConsentHistoryItem(item.status, labelFor(item), item.formattedDate)
            },
            legacyConsent.status
        )
    }
}
