package usercentrics.events

import app.state.LegalLinkType
import app.state.UsercentricsSdk

/**
 * Event tracker that forwards every event to the Usercentrics SDK.
 */
class UsercentricsEventTracker(private val usercentricsSDK: UsercentricsSdk) : EventTracker {

    /**
     * Passes the event through unchanged, with no filtering or buffering here.
     */
    override fun track(event: LegalLinkType) {
        usercentricsSDK.track(event)
    }

}
