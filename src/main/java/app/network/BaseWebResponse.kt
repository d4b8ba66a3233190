/*
 * Serializable reply envelope whose fields map to the short JSON keys s, c, a and d, with data as
 * a flat string map.
 */
package app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BaseWebResponse(
    @SerialName("s")
    val success: Boolean,
    @SerialName("c")
    val controller: String,
    @SerialName("a")
    val action: String,
    @SerialName("d")
    val data: Map<String, String>
)
