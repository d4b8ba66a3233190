/*
 * Prints log lines to standard output, filtered by the configured LogLevel. Error and warning
 * checks compare enum ordinals, so they depend on the order in which LogLevel declares its values.
 * Debug lines print only when the level is exactly DEBUG.
 */
package logging4

import app.consent.model.LogLevel
import logging3.Logger

class ConsoleLogger(private val level: LogLevel) : Logger {

    override fun error(message: String, cause: Throwable?) {
        if (level.ordinal >= LogLevel.ERROR.ordinal) log(LogLevel.ERROR, message, cause)
    }

    override fun debug(message: String, cause: Throwable?) {
        if (level == LogLevel.DEBUG) log(LogLevel.DEBUG, message, cause)
    }

    override fun warning(message: String, cause: Throwable?) {
        if (level.ordinal >= LogLevel.WARNING.ordinal) log(LogLevel.WARNING, message, cause)
    }

    /**
     * Appends the full stack trace after " | cause: ", or nothing when `cause` is null.
     */
    private fun formatCause(cause: Throwable?) = cause?.let { " | cause: ${cause.stackTraceToString()}" } ?: ""

    private fun log(logLevel: LogLevel, message: String, cause: Throwable?) =
        println("[SAMPLECO_UI][${logLevel.name}] $message${formatCause(cause)}")

    companion object
}
