/*
 * Thin named wrappers over the kotlinx.serialization element accessors: three cast an element to
 * an object, primitive or array, and three read a primitive's content.
 */
package jsonutil

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each call throws when the element is not of the kind asked for.
 */
object JsonUtils {
    fun getJsonObject(element: JsonElement): JsonObject = element.jsonObject

    fun getJsonPrimitive(element: JsonElement): JsonPrimitive = element.jsonPrimitive

    fun getJsonArray(element: JsonElement): JsonArray = element.jsonArray

    /**
     * Also throws when the content is not an integer, for example "1.5" or "abc".
     */
    fun getInt(primitive: JsonPrimitive): Int = primitive.int

    /**
     * Gives null instead of throwing when the content is not an integer, for example "abc".
     */
    fun getIntOrNull(primitive: JsonPrimitive): Int? = primitive.intOrNull

    /**
     * Null only for JsonNull. A string primitive gives its text without the quotes.
     */
    fun getContentOrNull(primitive: JsonPrimitive): String? = primitive.contentOrNull
}
