/*
 * Top-level ad request body that combines session, app, device, impression and SDK parts. regs and
 * developer_data may be null.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class EvtavioAdRequest(
    val session: Session,
    val app: App,
    val device: Device,
    val impression: Impression,
    val sdk: AdRequestSdk,
    val regs: Regs?,
    @SerializedName("developer_data") val developerData: DeveloperData?
)
