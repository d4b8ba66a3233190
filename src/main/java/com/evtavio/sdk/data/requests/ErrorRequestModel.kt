package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * An error report: the error, the app, and the session, ad and ad request it happened in, when
 * known.
 */
data class ErrorRequestModel(
    val error: Error,
    @SerializedName("app") val errorApp: ErrorApp,
    @SerializedName("session") val errorSession: ErrorSession?,
    @SerializedName("ad") val errorAd: ErrorAd?,
    @SerializedName("ad_request") val errorAdRequest: ErrorAdRequest?
) {
    data class Error(val code: Int, val message: String?)
    data class ErrorApp(val bundle: String, val id: String?)
    data class ErrorSession(val id: String)
    data class ErrorAd(val id: String)
    data class ErrorAdRequest(val id: String)
}
