/*
 * Accepts legal-link tracking events and discards them without any effect.
 */
package app.consent4

import usercentrics.events.EventTracker
import app.state.LegalLinkType

internal class NoopEventTracker : EventTracker {
    override fun track(event: LegalLinkType) {
    }
}
