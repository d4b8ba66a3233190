/*
 * Contract for recording exceptions with optional ad and ad request ids and listing the distinct
 * errors seen.
 */
package com.evtavio.sdk.services.exceptionhandler

interface ErrorHandler {
    fun recordError(error: Exception, adId: String? = null, adRequestId: String? = null)
    fun getUniqueErrors(): Set<EvtavioError>
}
