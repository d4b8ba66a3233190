/*
 * Response holding a success flag s and a JSON payload d, which can be turned into a JsonObject
 * tree or a JSON string. Both conversions catch failures, log them through CruxLogger with the
 * payload or a message, and return an empty object instead of throwing.
 */
package app.core

import app.utils.CruxLogger
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * EncodeDefault keeps s in the string output even at its default value true; d has no such mark.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class CruxNativeResponse(
    @SerialName("s")
    @EncodeDefault
    var s: Boolean = true,
    var d: JsonObject = buildJsonObject {}
) {
    /**
     * Converts this object to a JsonObject
     *
     * @return JsonObject representation
     */
    fun toJsonObject(): JsonObject {
        try {
            val jsonObject = buildJsonObject {
                // Unlike toJsonString, both keys are always written here, even when d is empty.
                put("s", s)
                put("d", d)
            }
            return jsonObject
        } catch (e: Exception) {
            CruxLogger.error(msg = "Error in CruxNativeResponse for values: ${this.d}", exception = e)
            return buildJsonObject {}
        }
    }

    /**
     * Converts this object to a JSON string
     *
     * @return JSON string representation
     */
    fun toJsonString(): String {
        return try {
            // The default Json leaves out a defaulted d, so CruxNativeResponse() becomes
            // {"s":true}.
            Json.encodeToString(serializer(), this)
        } catch (e: Exception) {
            CruxLogger.error(msg = "Error serializing CruxNativeResponse to JSON string", exception = e)
            // Return a minimal valid JSON as fallback
            "{}"
        }
    }
}
