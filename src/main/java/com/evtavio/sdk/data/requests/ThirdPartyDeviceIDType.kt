/*
 * The id kinds; Gson writes them as gaid and android_id_md5.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

enum class ThirdPartyDeviceIDType {
    @SerializedName("gaid")
    GAID,
    @SerializedName("android_id_md5")
    ANDROID_ID_MD5
}
