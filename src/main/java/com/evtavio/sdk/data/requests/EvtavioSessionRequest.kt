package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Root object for the Session request.
 * This describes the user session in your application from the opening to the closing of the application (during the time one user uses your application).
 *
 * @param device (Object)  Information about mobile device and its hardware/software.
 * @param app (Object) Information about the app and its publisher.
 * @param sdk (Object) data object with some data about SDK.
 * @param regs (Object) Some flags for indicating COPPA, GDPR, CCPA options.
 */
data class EvtavioSessionRequest(
    @SerializedName("app")
    val app: App,

    @SerializedName("device")
    val device: Device,

    @SerializedName("sdk")
    val sdk: Sdk,

    @SerializedName("regs")
    val regs: Regs?,
)
