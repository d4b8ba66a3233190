/*
 * Serializable payload that carries a TC string together with a string-to-string settings map.
 */
package compliance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.mellavo.crux_sdk_core.core.compliance.models.GetTCStringResponse")
data class GetTCStringResponse(
    val ucSettings: Map<String, String>,
    val tcString: String
)
