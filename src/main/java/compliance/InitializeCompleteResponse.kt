/*
 * Serializable result of initialization: a status flag, whether consent should be collected, and
 * string settings.
 */
package compliance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.mellavo.crux_sdk_core.core.compliance.models.InitializeCompleteResponse")
data class InitializeCompleteResponse(
    val ucSettings: Map<String, String>,
    val status: Boolean,
    val shouldCollectConsent: Boolean
)
