/*
 * The device class a Device reports, either mobile or tablet.
 */
package com.evtavio.sdk.data.requests

enum class DeviceType {
    MOBILE,
    TABLET
}
