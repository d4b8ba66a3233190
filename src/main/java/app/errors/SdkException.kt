/*
 * Base exception with a required message and optional cause, wrappable as SdkError.
 */
package app.errors

/** Generic base exception. */
open class SdkException(
    override val message: String,
    e: Throwable? = null
) : Exception(message, e) {

    internal fun asError(): SdkError = SdkError(this)
}
