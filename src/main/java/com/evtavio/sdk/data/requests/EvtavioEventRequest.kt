package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Root object for the Event request.
 * This describes all auxiliary events, which may occur during the session.
 *
 * @param device (Object) data object from the Session object.
 * @param session (Object) Auxiliary data for the entire user’s session within the application.
 * @param type (String) Event type: adSkip - skip ad; adImpression - ad shown; companionBannerImpression - Companion banner shown; installation - app launches for the first time after install; open - app has been opened.
 */
data class EvtavioEventRequest(
    @SerializedName("session")
    var session: Session,

    @SerializedName("type")
    var type: String,

    @SerializedName("device")
    var device: EventDevice
)
