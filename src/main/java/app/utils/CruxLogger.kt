/*
 * Forwards debug, info and error messages to LogWriter.printLog; since each method passes a
 * non-null custom tag, the default yields the log tag Crux>Crux.
 */
package app.utils

import android.util.Log

object CruxLogger {
    fun debug(customTag: String = "Crux", msg: String = "", level: Int = Log.DEBUG) =
        LogWriter.printLog(level, msg, customTag = customTag)

    fun info(customTag: String = "Crux", msg: String = "") =
        LogWriter.printLog(Log.INFO, msg, customTag = customTag)

    fun error(
        customTag: String = "Crux",
        msg: String = "",
        exception: Exception? = null
    ) = LogWriter.printLog(Log.ERROR, msg, exception, customTag)
}
