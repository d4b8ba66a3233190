/*
 * Shape of every SDK error: a numeric code, a mutable message and a timestamp string.
 */
package com.evtavio.sdk.services.exceptionhandler

interface EvtavioError {
    val code: Int
    var message: String?
    val timestamp: String
}
