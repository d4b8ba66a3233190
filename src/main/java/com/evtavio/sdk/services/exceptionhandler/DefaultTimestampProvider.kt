/*
 * Supplies the current time as an ISO-8601 string with zone offset, computed fresh on each read.
 */
package com.evtavio.sdk.services.exceptionhandler

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class DefaultTimestampProvider : TimestampProvider {
    override val isoFormattedTimestamp: String
        get() = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
