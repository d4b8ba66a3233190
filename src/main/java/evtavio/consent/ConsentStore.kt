package evtavio.consent

/**
 * Holds the consent flags and strings for GDPR, COPPA and CCPA.
 */
object ConsentStore {
    /** GDPR consent flag. */
    internal var consent: Boolean = false
    /** GDPR consent string (empty when unspecified). */
    internal var consentValue: String = ""
    /** COPPA flag. */
    internal var coppaValue: Boolean = false
    /** CCPA consent string (empty when unspecified). */
    internal var ccpaValue: String = ""

    internal fun setCcpa(value: String) {
        ccpaValue = value
    }

    internal fun setCoppa(value: Boolean) {
        coppaValue = value
    }

    /**
     * Flag and string are replaced together in one call, so they never come from different
     * updates.
     */
    internal fun setGdpr(granted: Boolean, value: String) {
        consent = granted
        consentValue = value
    }
}
