/*
 * Runs a network request by passing the URL, method, optional headers, query parameters and body
 * to ApiRequest, and returns its DataState<String>.
 */
package tech.jalvalor.core_sdk.network

import requests.ApiRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import androidx.annotation.Keep

object ApiClient {
    @Keep
    suspend fun request(
        fullUrl: String,
        method: String,
        headers: Map<String, String>? = null,
        queryParams: Map<String, String>? = null,
        body: Any? = null,
    ): DataState<String> {
        // withContext suspends the caller until ApiRequest finishes on an IO thread. Callers must
        // be in a coroutine, and the work stays off the caller's thread.
        return withContext(Dispatchers.IO) {
            ApiRequest(
                fullUrl,
                method,
                headers,
                queryParams,
                body
            )
        }
    }
}
