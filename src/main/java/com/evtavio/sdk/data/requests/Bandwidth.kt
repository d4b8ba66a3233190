package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * @enum WIFI - If device is connected to Wi-Fi.
 * @enum 2G - If the device's carrier network is 2G.
 * @enum 3G - If the device's carrier network is 3G.
 * @enum 4G - If the device's carrier network is 4G.
 * @enum 5G - If the device's carrier network is 5G.
 */
enum class Bandwidth {
    WIFI,
    /**
     * Kotlin names can't start with a digit, so Gson reads and writes "2G" through this
     * annotation.
     */
    @SerializedName("2G")
    _2G,
    @SerializedName("3G")
    _3G,
    @SerializedName("4G")
    _4G,
    @SerializedName("5G")
    _5G
}
