/*
 * Result holder for data, an error message or a loading flag; every field is empty or false by
 * default.
 */
package tech.jalvalor.core_sdk.network

import androidx.annotation.Keep

@Keep
data class DataState<T>(
    val data: T? = null,
    val error: String? = null,
    val loading: Boolean = false,
) {
    /**
     * The empty companion lets extension functions be declared on DataState.Companion.
     */
    companion object
}
