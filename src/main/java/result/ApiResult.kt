package result

/**
 * The outcome of a call made through network.SafeCaller.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()

    // errorType: 0 for an HTTP error (any failure in safeCall), 1 for any other failure.
    data class Failure(val errorType: Int, val error: Throwable) : ApiResult<Nothing>()

    object Loading : ApiResult<Nothing>()
}
