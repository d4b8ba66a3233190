/*
 * Serializable payload that returns a TC string, string settings and an optional
 * ComplianceUserResponse, which may be null.
 */
package compliance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.mellavo.crux_sdk_core.core.compliance.models.OnUserResponseResponse")
data class OnUserResponseResponse(
    val tcString: String,
    val ucSettings: Map<String, String>,
    val response: ComplianceUserResponse?
)
