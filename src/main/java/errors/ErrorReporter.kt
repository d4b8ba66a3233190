package errors

import android.util.Log
import app.utils.LogWriter
import crux.GameBridge

/**
 * Logs an error with its message and tag; nothing is reported.
 */
object ErrorLogger {
    fun log(msg: String, e: Throwable?, logTag: String = "Crux") = LogWriter.printLog(Log.ERROR, "$msg$e", e, logTag)

    fun logError(msg: String, e: Throwable?, logTag: String = "Crux") = log(msg, e, logTag)

    fun logException(msg: String, e: Throwable?, logTag: String = "Crux") = log(msg, e, logTag)

    fun error(msg: String, e: Throwable?, logTag: String = "Crux") = log(msg, e, logTag)
}

/**
 * Logs an error, then hands it to the game's analyticsLogException. The first argument only says
 * where it comes from (a module, a level, a category or the bridge).
 */
object ErrorReporter {
    fun report(source: Any?, e: Throwable) {
        ErrorLogger.log("$source : ", e)
        try {
            GameBridge.instance.bridgeSpecific.analyticsLogException(e)
        } catch (_: Exception) {
        }
    }

    fun report(msg: String, e: Throwable, logTag: String, extra: Any?, level: Int) {
        ErrorLogger.log(msg, e, logTag)
        report(logTag, e)
    }

    fun reportException(source: Any?, e: Throwable) = report(source, e)
}

object CrashReporter {
    fun recordException(source: Any?, e: Throwable) = ErrorReporter.report(source, e)
}

fun GameBridge.Companion.report(e: Throwable) = ErrorReporter.report(this, e)

fun GameBridge.Companion.reportException(e: Throwable) = ErrorReporter.report(this, e)
