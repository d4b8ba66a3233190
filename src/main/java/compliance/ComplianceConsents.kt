/*
 * Serializable consent entry with its data processor, template, version, essential flag and
 * status, under a fixed serial name.
 */
package compliance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.mellavo.crux_sdk_core.core.compliance.models.ComplianceConsents")
data class ComplianceConsents(
    val dataProcessor: String,
    val isEssential: Boolean,
    val status: Boolean,
    val templateId: String,
    val version: String,
)
