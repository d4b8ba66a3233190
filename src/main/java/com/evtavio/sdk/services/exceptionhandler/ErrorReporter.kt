/*
 * Contract for sending one EvtavioError with optional ad and ad request ids, returning the
 * Retrofit response wrapped in a Resource.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import retrofit2.Response

interface ErrorReporter {
    suspend fun reportError(
        error: EvtavioError,
        adId: String? = null,
        adRequestId: String? = null
    ): Resource<Response<ErrorReportSuccessResponse>>
}
