package app.model

/**
 * A failure of the UID2 identity service.
 */
class ModelException(message: String?, cause: Throwable? = null) : Exception(message, cause)
