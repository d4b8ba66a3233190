/*
 * The reply to an error report, with a status string that may be null.
 */
package com.evtavio.sdk.data.responses

data class ErrorReportSuccessResponse(
    val status: String?
)
