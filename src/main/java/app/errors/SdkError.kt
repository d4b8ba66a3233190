package app.errors

/** Generic error type used to unify all the possible errors of the SDK. */
class SdkError internal constructor(
    internal val exception: SdkException
) : Exception(exception.message, exception) {

    companion object {
        /**
         * Any given cause becomes the inner exception's cause, one level deeper.
         */
        fun create(message: String, e: Throwable? = null): SdkError =
            SdkException(message, e).asError()
    }
}
