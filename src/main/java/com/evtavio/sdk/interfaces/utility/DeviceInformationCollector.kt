/*
 * Read-only device facts: model, orientation, and a carrier name and network type that may be
 * null.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation

interface DeviceInformationCollector {
    val carrierName: String?
    val deviceModel: String
    val deviceOrientation: Orientation
    val networkType: Bandwidth?
}
