/*
 * Fills a ConfigEntry from one JSON object by copying the "order", "buildNum", "bd" and "d" keys
 * into the fields of the same name. Each key is handled on its own and only when present, so an
 * absent key leaves its field unchanged. Array keys become lists of strings. A JSON null element,
 * or an element that is not a primitive, makes parsing fail with IllegalArgumentException.
 */
package app.config

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlin.reflect.KClass

public class ConfigEntry {

    /**
     * Order string, read from the "order" key.
     */
    public var order: String? = null

    /**
     * Base default configuration list, read from the "bd" key.
     */
    public var bd: List<String>? = null

    /**
     * Default configuration list, read from the "d" key.
     */
    public var d: List<String>? = null

    /**
     * Build number, read from the "buildNum" key, defaulting to -1.
     */
    public var buildNum: Int = -1

    /**
     * Parses a JSON object into the provided object's fields.
     */
    public fun parseJson(config: JsonObject): Unit {
        // Because containsKey gates each assignment, calling parseJson again with a partial object
        // overwrites only the keys that object carries.
        if (config.containsKey("order")) {
            // A JSON null gives null, and a number gives its text, so 5 becomes "5". An object or
            // array here throws.
            this.order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            // Content that does not parse as an Int, such as 3.5 or null, falls back to -1, which
            // is also the value of an unset entry.
            this.buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if (config.containsKey("bd")) {
            this.bd = config["bd"]?.jsonArray?.map {
                // type is fixed to String::class, so the String branch is the one taken for each
                // element.
                val type: KClass<*> = String::class
                // For a JSON null element, contentOrNull returns null and the elvis throws. The
                // exception escapes before the assignment, so bd keeps its earlier value.
                when (type) {
                    Double::class -> it.jsonPrimitive.doubleOrNull as String?
                    Int::class -> it.jsonPrimitive.intOrNull as String?
                    Long::class -> it.jsonPrimitive.longOrNull as String?
                    Float::class -> it.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> it.jsonPrimitive.booleanOrNull as String?
                    String::class ->
                        it.jsonPrimitive.contentOrNull
                    JsonObject::class -> it as? String
                    JsonArray::class -> it as? String
                    else ->
                        throw IllegalArgumentException(
                            "Unsupported type: ${String::class.simpleName}"
                        )
                } ?: throw IllegalArgumentException(
                    "Null value found for type: ${String::class.simpleName}"
                )
            }?.toMutableList()
        }
        if (config.containsKey("d")) {
            this.d = config["d"]?.let {
                // Elements follow the same rule as bd, with each string or number becoming its
                // text, so [1, "a"] gives ["1", "a"].
                it.jsonArray?.map {
                    val type: KClass<*> = String::class
                    when (type) {
                        Double::class -> it.jsonPrimitive.doubleOrNull as String?
                        Int::class -> it.jsonPrimitive.intOrNull as String?
                        Long::class -> it.jsonPrimitive.longOrNull as String?
                        Float::class -> it.jsonPrimitive.floatOrNull as String?
                        Boolean::class -> it.jsonPrimitive.booleanOrNull as String?
                        String::class -> it.jsonPrimitive.contentOrNull
                        JsonObject::class -> it as? String
                        JsonArray::class -> it as? String
                        else -> throw IllegalArgumentException(
                            "Unsupported type: ${String::class.simpleName}"
                        )
                    } ?: throw IllegalArgumentException(
                        "Null value found for type: ${String::class.simpleName}"
                    )
                }?.toMutableList()
            }
        }
    }
}
