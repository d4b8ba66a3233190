// Stand-in for the consent SDK (outside code no registry serves): what a layer hands back.
package consent

import com.usercentrics.sdk.UsercentricsServiceConsent

data class UserResponse(
    val controllerId: String,
    val userInteraction: UserInteraction,
    val consents: List<UsercentricsServiceConsent>,
)
