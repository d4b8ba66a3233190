package network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.ApiResult
import retrofit2.HttpException

interface SafeCaller {
    // Runs the block on the IO dispatcher; HTTP errors map to code 0, any other failure to code 1
    suspend fun <T> safeApiCall(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            ApiResult.Success(block())
        } catch (e: Throwable) {
            // HttpException covers Retrofit non-2xx responses; network I/O and parsing errors fall
            // to code 1.
            if (e is HttpException) ApiResult.Failure(0, e) else ApiResult.Failure(1, e)
        }
    }

    // Runs the block on the IO dispatcher; every failure maps to code 0
    suspend fun <T> safeCall(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            ApiResult.Success(block())
        } catch (e: Throwable) {
            // Unlike safeApiCall, callers cannot tell HTTP errors from other failures here.
            ApiResult.Failure(0, e)
        }
    }
}
