/*
 * Declares the Retrofit suspend endpoints for the ad server. Each returns a Response wrapper, so a
 * non-2xx status comes back as a Response to check rather than as a thrown exception. Only
 * getSession uses a fixed path relative to the base URL; every other call takes its full URL from
 * the caller through @Url.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.data.responses.EvtaVioSession
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.data.responses.PlayBackEventResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The ad server: the session, ads, tracking pixels and error reports. Each call authenticates with
 * the developer's API key.
 */
internal interface IEvtavioApi {
    /**
     * The path "session" is resolved against the Retrofit base URL.
     */
    @POST("session")
    suspend fun getSession(
        @Body sessionRequest: EvtavioSessionRequest,
        @Header(API_KEY_HEADER) apiKey: String
    ): Response<EvtaVioSession>

    /**
     * The caller supplies the full URL, and every entry of the headers map is added alongside the
     * API key header.
     */
    @POST
    suspend fun getAd(
        @Url path: String,
        @Body adRequest: EvtavioAdRequest,
        @Header(API_KEY_HEADER) apiKey: String,
        @HeaderMap headers: Map<String, String>
    ): Response<EvtavioAds>

    /**
     * Sends a bare GET to the given URL, with no body and no API key header, unlike the other
     * calls.
     */
    @GET
    suspend fun sendPlaybackIntervalEvents(@Url path: String): Response<PlayBackEventResponse>

    /**
     * Posts the report to a URL chosen by the caller rather than to a fixed path.
     */
    @POST
    suspend fun sendErrorEvent(
        @Url errorURL: String,
        @Body errorRequestModel: ErrorRequestModel,
        @Header(API_KEY_HEADER) apiKey: String
    ): Response<ErrorReportSuccessResponse>

    companion object {
        // The header name that every apiKey parameter above is sent under.
        const val API_KEY_HEADER = "X-Api-Key"
    }
}
