/*
 * Checks ErrorHandlerImpl's reporting with a reporter that logs each call and answers success.
 * Both dispatchers are unconfined, so reports run inline and can be asserted straight away. The
 * same UnknownError with the same ad and request is recorded twice but reported once. A plain
 * IllegalStateException is reported under code 600, with its ad id and a null request id.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class ErrorHandlerImplTest {
    @Test
    fun reportsEachNewErrorOnceWithItsAdAndRequest() {
        val reports = mutableListOf<Triple<Int, String?, String?>>()
        val reporter = object : ErrorReporter {
            override suspend fun reportError(error: EvtavioError, adId: String?, adRequestId: String?): Resource<Response<ErrorReportSuccessResponse>> {
                reports += Triple(error.code, adId, adRequestId)
                return Resource.Success(Response.success(ErrorReportSuccessResponse("recorded")))
            }
        }
        val debug = object : IAMDebug {
            override fun log(message: String) {}
            override fun print(message: String) {}
        }
        val handler = ErrorHandlerImpl(debug, reporter, Dispatchers.Unconfined, Dispatchers.Unconfined)

        handler.recordError(UnknownError(500, "server"), "ad-1", "request-1")
        handler.recordError(UnknownError(500, "server"), "ad-1", "request-1")
        handler.recordError(IllegalStateException("player"), "ad-2")

        assertEquals(listOf(Triple(500, "ad-1", "request-1"), Triple(600, "ad-2", null)), reports)
    }
}
