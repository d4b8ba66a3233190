/*
 * The SDK names; Gson serialises ANDROID as the string "android".
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

enum class SdkName {
    @SerializedName("android")
    ANDROID
}
