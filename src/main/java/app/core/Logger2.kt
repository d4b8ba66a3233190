package app.core

import android.util.Log
import app.utils.LogWriter

class Logger2() {
    /**
     * Each method only forwards to LogWriter.printLog at its own priority; tag, message and
     * throwable pass through unchanged.
     */
    fun error(
        tag: String = "Crux",
        msg: String = "",
        e: Throwable? = null
    ) {
        LogWriter.printLog(Log.ERROR, msg, e, tag)
    }

    fun info(
        tag: String = "Crux",
        msg: String = "",
        e: Throwable? = null
    ) {
        LogWriter.printLog(Log.INFO, msg, e, tag)
    }

    fun debug(
        tag: String = "Crux",
        msg: String = "",
        e: Throwable? = null
    ) {
        LogWriter.printLog(Log.DEBUG, msg, e, tag)
    }
}
