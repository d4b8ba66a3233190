package com.evtavio.sdk.services.exceptionhandler

/**
 * Supplies the current time as an ISO-8601 string with offset.
 */
interface TimestampProvider {
    val isoFormattedTimestamp: String
}
