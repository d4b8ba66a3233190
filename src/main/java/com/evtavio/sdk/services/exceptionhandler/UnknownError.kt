/*
 * Fallback error with code 600 by default, and as a data class it compares both code and message.
 */
package com.evtavio.sdk.services.exceptionhandler

data class UnknownError(
    override val code: Int = 600,
    override var message: String? = null
) : BaseEvtavioError()
