package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.network.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.SocketTimeoutException

interface ISafeCall {
    /**
     * Runs the call on the IO dispatcher. An HTTP error fails with its status code, a timeout with
     * 408, any other failure with 0.
     */
    suspend fun <T> safeApiCall(call: suspend () -> T): Resource<T> = withContext(Dispatchers.IO) {
        try {
            Resource.Success(call())
        } catch (e: HttpException) {
            Resource.Failed(e.code(), e, e.message())
        } catch (e: SocketTimeoutException) {
            Resource.Failed(408, e, e.message)
        } catch (e: Exception) {
            Resource.Failed(0, e, e.message)
        }
    }
}
