/*
 * Instance logger that passes error, info and debug messages, with an optional throwable, to
 * LogWriter.printLog at the matching Android Log priority, tagged "Crux" unless a tag is given.
 */
package app.core

import android.util.Log
import app.utils.LogWriter

class Logger() {
    fun error(
        tag: String = "Crux",
        message: String = "",
        e: Throwable? = null
    ) {
        LogWriter.printLog(Log.ERROR, message, e, tag)
    }

    fun info(
        tag: String = "Crux",
        message: String = "",
        e: Throwable? = null
    ) {
        LogWriter.printLog(Log.INFO, message, e, tag)
    }

    fun debug(
        tag: String = "Crux",
        message: String = "",
        e: Throwable? = null
    ) {
        LogWriter.printLog(Log.DEBUG, message, e, tag)
    }
}
