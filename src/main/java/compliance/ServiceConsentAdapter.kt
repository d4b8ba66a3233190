/*
 * Read-only view of a UsercentricsServiceConsent through the ServiceConsent interface, where each
 * getter returns the matching field unchanged.
 */
package compliance

import com.usercentrics.sdk.UsercentricsServiceConsent

/**
 * Each getter reads the wrapped object at call time, and nothing is cached.
 */
class ServiceConsentAdapter(private val consent: UsercentricsServiceConsent) : ServiceConsent {
    override fun getTemplateId(): String {
        return consent.templateId
    }

    override fun isEssential(): Boolean {
        return consent.isEssential
    }

    override fun getDataProcessor(): String {
        return consent.dataProcessor
    }

    override fun getStatus(): Boolean {
        return consent.status
    }

    override fun getVersion(): String {
        return consent.version
    }
}
