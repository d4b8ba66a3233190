/*
 * Turns a JSONArray of objects into ApplicationRequestData values by reflection. For each element
 * it matches the primary constructor's parameters to same-named properties and reads each one from
 * the JSON key given by JsonField, or else the property name. It converts the value by the
 * property's declared type and calls the constructor. Results come out of a lazy sequence, so an
 * element is parsed, and any JSONException or reflection error is thrown, only when iteration
 * reaches it.
 */
package app.install

import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import json.JsonField
import remote.IgniteConnection.JsonFieldParser
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * The array is read again each time the sequence returned by parse is iterated, so two passes give
 * two separate sets of objects.
 */
internal class RequestJsonParser(private val array: JSONArray) {

    // JSON key of a property: the JsonField annotation's value, else the property name.
    private fun KProperty1<ApplicationRequestData, Any?>.getJsonName() = javaField
        ?.annotations
        ?.filterIsInstance<JsonField>()
        ?.firstOrNull()
        ?.value ?: name

    // Builds one ApplicationRequestData per array element through its primary constructor.
    fun parse(): Sequence<ApplicationRequestData> {
        return sequence {
            for (i in 0..<array.length()) {
                // Each element is re-parsed from its text into a new JSONObject before its fields
                // are read.
                val json = JSONObject(array.getJSONObject(i).toString())
                // Constructor and properties are looked up again for every element; a class with
                // no primary constructor ends iteration with a JSONException.
                val constructor = ApplicationRequestData::class.primaryConstructor
                    ?: throw JSONException("Unable to parse json")
                val properties = ApplicationRequestData::class.memberProperties
                // Arguments follow constructor parameter order; a parameter with no property of
                // the same name receives null.
                yield(constructor.call(*constructor.parameters.map { parameter ->
                    properties.firstOrNull { x -> x.name == parameter.name }?.let { property ->
                        val jsonName = property.getJsonName()
                        // Types are compared with their nullability, so a non-null property read
                        // by getX throws on a missing key, while a nullable one goes through
                        // JsonFieldParser.
                        when (property.returnType) {
                            Boolean::class.createType() -> json.getBoolean(jsonName)
                            Int::class.createType() -> json.getInt(jsonName)
                            String::class.createType() -> json.getString(jsonName)
                            Double::class.createType() -> json.getDouble(jsonName)
                            String::class.createType().withNullability(true) -> JsonFieldParser.optStringOrNull(json, jsonName)
                            Int::class.createType().withNullability(true) -> JsonFieldParser.optIntOrNull(json, jsonName)
                            Double::class.createType().withNullability(true) -> JsonFieldParser.optDoubleOrNull(json, jsonName)
                            Boolean::class.createType().withNullability(true) -> JsonFieldParser.optBooleanOrNull(json, jsonName)
                            else -> {
                                // Reached for any other type; it is treated as a list when the
                                // property's erased class is List or a supertype of it, otherwise
                                // as a single nested object.
                                if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                    val returnType = property.javaGetter?.genericReturnType

                                    if (returnType is ParameterizedType) {
                                        // The first type argument of the getter's generic return
                                        // type is taken as the element class; a non-parameterized
                                        // return type gives null.
                                        val elementType = (returnType.actualTypeArguments.first() as Class<*>)

                                        when  {
                                            elementType.isAssignableFrom(String::class.java) -> JsonFieldParser.optStringList(json, jsonName)
                                            // Int::class.javaObjectType is java.lang.Integer, the
                                            // class that appears as a generic type argument.
                                            elementType.isAssignableFrom(Int::class.javaObjectType) -> JsonFieldParser.optIntList(json, jsonName)
                                            else -> {
                                                // A missing or non-array key gives null; otherwise
                                                // each entry must be an object, so an array of 3
                                                // objects becomes a 3-element ArrayList.
                                                json.optJSONArray(jsonName)?.let { array ->
                                                    ArrayList<Any?>().apply {
                                                        for (i in 0..<array.length()) {
                                                            add(JsonFieldParser.fromJson(
                                                                array.getJSONObject(i).toString(),
                                                                elementType.kotlin
                                                            ))
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else null

                                } else {
                                    // A missing key or JSON null gives null; any other value must
                                    // be a JSON object, or getJSONObject throws.
                                    if (!json.isNull(jsonName)) {
                                        JsonFieldParser.fromJson(json.getJSONObject(jsonName).toString(), property.returnType.jvmErasure)
                                    } else null
                                }
                            }
                        }
                    }
                }.toTypedArray()))
            }
        }
    }
}
