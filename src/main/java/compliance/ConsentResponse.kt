package compliance

/**
 * The user's answer to a consent layer, as the app reads it.
 */
interface ConsentResponse {
    fun getControllerId(): String

    fun getUserInteractionType(): UserInteractionType

    fun getConsents(): List<ServiceConsent>
}
