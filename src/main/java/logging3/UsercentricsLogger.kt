/*
 * Filters messages against the configured LogLevel and writes each one that passes as a single
 * line prefixed with [USERCENTRICS] and the level name, adding the cause's stack trace when there
 * is one.
 */
package logging3

import app.consent.model.LogLevel

class UsercentricsLogger(
    private val level: LogLevel,
    private val writer: LogWriter,
) : Logger {

    override fun debug(message: String, cause: Throwable?) {
        // Debug output needs an exact DEBUG match, unlike warning and error, which compare enum
        // ordinals.
        if (level == LogLevel.DEBUG) print(LogLevel.DEBUG, message, cause)
    }

    override fun warning(message: String, cause: Throwable?) {
        // This depends on LogLevel declaration order: any configured level whose ordinal is at or
        // above WARNING's lets warnings through.
        if (level.ordinal >= LogLevel.WARNING.ordinal) print(LogLevel.WARNING, message, cause)
    }

    override fun error(message: String, cause: Throwable?) {
        if (level.ordinal >= LogLevel.ERROR.ordinal) print(LogLevel.ERROR, message, cause)
    }

    private fun causeSuffix(cause: Throwable?) =
        cause?.let { " | cause: ${it.stackTraceToString()}" }.orEmpty()

    private fun print(level: LogLevel, message: String, cause: Throwable?) {
        writer.println("[USERCENTRICS][${level.name}] $message${causeSuffix(cause)}")
    }

    companion object
}
