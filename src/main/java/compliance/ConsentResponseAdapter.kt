/*
 * Exposes a consent-library UserResponse through the ConsentResponse interface, mapping its
 * interaction value and wrapping each service consent in a ServiceConsentAdapter.
 */
package compliance

import consent.UserInteraction
import consent.UserResponse

class ConsentResponseAdapter(private val response: UserResponse) : ConsentResponse {
    override fun getControllerId(): String {
        return response.controllerId
    }

    override fun getUserInteractionType(): UserInteractionType {
        // There is no else branch, so any new UserInteraction value must get its own mapping here.
        return when(response.userInteraction) {
            UserInteraction.ACCEPT_ALL -> UserInteractionType.ACCEPT_ALL
            UserInteraction.DENY_ALL -> UserInteractionType.DENY_ALL
            UserInteraction.NO_INTERACTION -> UserInteractionType.NO_INTERACTION
            UserInteraction.GRANULAR -> UserInteractionType.GRANULAR
        }
    }

    override fun getConsents(): ArrayList<ServiceConsent> {
        // A new list is built on every call.
        return ArrayList(response.consents.map { ServiceConsentAdapter(it) })
    }
}
