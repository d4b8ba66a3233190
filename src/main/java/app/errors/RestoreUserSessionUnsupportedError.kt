package app.errors

/** Thrown when calling restoreUserSession() for an unsupported variant. */
class RestoreUserSessionUnsupportedError(variant: String) : SdkException(
    message = "The `restoreUserSession` feature is not supported for $variant."
)
