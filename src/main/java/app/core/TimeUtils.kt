/*
 * Static facade that forwards timestamp, date parsing and timezone offset queries straight to
 * CruxHolder without adding logic.
 */
package app.core

class TimeUtils {

    // Public API for time operations
    companion object {
        fun getCurrentTimestamp(): Long = CruxHolder.getCurrentTimeStamp()

        fun getCurrentTimestampMs(): Long = CruxHolder.getCurrentTimeStampMs()

        /**
         * Returns Any, so callers must cast to the type that CruxHolder produces.
         */
        fun parseDateTime(dateTimeString: String): Any =
            CruxHolder.parseDateAndTime(dateTimeString)

        fun getClientTimeZoneOffset(): Int = CruxHolder.getClientTimezoneOffset()
    }
}
