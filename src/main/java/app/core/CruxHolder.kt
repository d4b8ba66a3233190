package app.core

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The clock behind TimeUtils.
 */
object CruxHolder {
    fun getCurrentTimeStamp(): Long = System.currentTimeMillis() / 1000

    fun getCurrentTimeStampMs(): Long = System.currentTimeMillis()

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (UTC) into epoch seconds; the text itself when it does not parse.
     */
    fun parseDateAndTime(dateTime: String): Any = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(dateTime)!!.time / 1000
    } catch (e: Exception) {
        dateTime
    }

    /** The offset of the device's time zone from UTC now, in minutes. */
    fun getClientTimezoneOffset(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
}
