/*
 * Logging contract with three levels, each with an optional cause.
 */
package logging3

interface Logger {
    fun debug(message: String, cause: Throwable?)

    fun warning(message: String, cause: Throwable?)

    fun error(message: String, cause: Throwable?)
}
