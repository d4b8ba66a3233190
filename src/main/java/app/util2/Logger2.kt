package app.util2

import admon.mediation.UtilPlatformFactory

/**
 * The mediation's log: each line goes to the platform's log at its level.
 */
object Logger2 {
    enum class LogLevel { DEBUG, WARN, ERROR }

    private val platform = UtilPlatformFactory.getUtilPlatform()

    val instance: Logger2
        get() = this

    fun d(tag: String, message: String) = platform.log(LogLevel.DEBUG, tag, message)

    fun w(tag: String, message: String) = platform.log(LogLevel.WARN, tag, message)

    fun e(tag: String, message: String, exception: Throwable? = null) =
        platform.log(LogLevel.ERROR, tag, if (exception == null) message else "$message: $exception")
}

typealias Logger = Logger2
