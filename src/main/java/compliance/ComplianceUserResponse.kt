/*
 * Serializable response that groups a list of consent entries with a controller identifier and an
 * interaction value, under a fixed serial name.
 */
package compliance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.mellavo.crux_sdk_core.core.compliance.models.ComplianceUserResponse")
data class ComplianceUserResponse(   val consents: List<ComplianceConsents>,
                                     val controllerId: String,
                                     val userInteraction: String
)
