package jsonutil

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Collects entries in order; build gives the JSON object of what was put.
 */
class JsonObjectBuilder {
    private val content = LinkedHashMap<String, JsonElement>()

    fun put(key: String, value: JsonElement) {
        content[key] = value
    }

    fun put(key: String, value: String?) = put(key, JsonPrimitive(value))

    fun put(key: String, value: Number?) = put(key, JsonPrimitive(value))

    fun put(key: String, value: Boolean?) = put(key, JsonPrimitive(value))

    fun build(): JsonObject = JsonObject(content)
}
