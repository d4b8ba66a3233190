package compliance

/**
 * One service's consent, as the app reads it.
 */
interface ServiceConsent {
    fun getTemplateId(): String

    fun isEssential(): Boolean

    fun getDataProcessor(): String

    fun getStatus(): Boolean

    fun getVersion(): String
}
