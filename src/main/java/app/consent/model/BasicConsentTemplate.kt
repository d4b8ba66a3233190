/*
 * Holds a template identifier and its version string as one immutable value.
 */
package app.consent.model

data class BasicConsentTemplate(
    val templateId: String,
    val version: String
)
