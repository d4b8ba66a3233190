/*
 * Models a call's state as a success with a value, a failure with error details, or a loading
 * flag.
 */
package com.evtavio.sdk.data.network

sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failed(val errorType: Int, val error: Throwable, val message: String?) :
        Resource<Nothing>()

    data class Loading(val loading: Boolean) : Resource<Nothing>()
}
