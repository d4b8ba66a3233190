/*
 * Reads up to two string lists, it and rvb, from an optional JSON object whose values are arrays.
 * parseJson handles each key on its own. A missing key or a null object leaves that field as it
 * was, while a present key replaces the field with a new list built element by element. Any
 * element that is not a primitive, or is a JSON null, throws IllegalArgumentException and stops
 * the rest of the parse.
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

class ConfigLists {
    /**
     * Stays null until parseJson sees an it key; after that it holds one string per array element,
     * in array order.
     */
    var it: List<String>? = null
    var rvb: List<String>? = null

    fun parseJson(obj: JsonObject?) {

        // Comparing with true makes a null obj count as absent. A JSON null or non-array value
        // under the key makes jsonArray throw.
        if (obj?.containsKey("it") == true) {
            val jsonArray: JsonArray? = obj["it"]?.jsonArray
            // Converts every element to the requested type (String here); null values are rejected
            it = jsonArray?.map { element ->
                val type: KClass<*> = String::class
                // type is String::class, so the String branch is taken: contentOrNull gives the
                // primitive's text, so 5 and "5" both become "5", and a JSON null gives null.
                val value: String? = when (type) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as String?
                    Int::class -> element.jsonPrimitive.intOrNull as String?
                    Long::class -> element.jsonPrimitive.longOrNull as String?
                    Float::class -> element.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as String?
                    String::class -> element.jsonPrimitive.contentOrNull
                    JsonObject::class -> element as? String
                    JsonArray::class -> element as? String
                    else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
                }
                // it is assigned only after map finishes, so a throw here keeps its earlier value;
                // the same holds for rvb below, though by then it may already have been replaced.
                value ?: throw IllegalArgumentException("Null value found for type: " + String::class.simpleName)
            }?.toMutableList()
        }
        if (obj?.containsKey("rvb") == true) {
            val jsonArray: JsonArray? = obj["rvb"]?.jsonArray
            rvb = jsonArray?.map { element ->
                val type: KClass<*> = String::class
                val value: String? = when (type) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as String?
                    Int::class -> element.jsonPrimitive.intOrNull as String?
                    Long::class -> element.jsonPrimitive.longOrNull as String?
                    Float::class -> element.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as String?
                    String::class -> element.jsonPrimitive.contentOrNull
                    JsonObject::class -> element as? String
                    JsonArray::class -> element as? String
                    else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
                }
                value ?: throw IllegalArgumentException("Null value found for type: " + String::class.simpleName)
            }?.toMutableList()
        }
    }
}
