/*
 * Builds Error and Session objects from JSON envelopes by reflection and hands them to a stored
 * AuthResultHandler. Each parse method unwraps the envelope with Data.fromJson and reads its
 * jsonData as a JSONObject. It then fills the primary constructor by matching each parameter to
 * the same-named property and choosing a reader from that property's declared type. The handler
 * sits in a mutable field set by the constructor or by setCallback; when it is null, parsing still
 * runs but the result is dropped.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject
import json.JsonField
import remote.IgniteConnection.JsonFieldParser
import session.IgniteSessionConnection.AuthResultHandler

/**
 * setCallback can replace the handler between calls. Each parse method reads the field only after
 * construction succeeds, so whichever handler is current at that moment receives the result.
 */
internal class ResponseParser(private var callback: AuthResultHandler?) : TrackingConfig() {
    override fun setCallback(callback: AuthResultHandler?) {
        this.callback = callback
    }

    /**
     * A null json returns at once with no callback. Exceptions thrown by the JSON readers or by
     * constructor invocation propagate to the caller rather than reaching handleError.
     */
    override fun parseError(json: String?) {
        json ?: return
        val error = Data.fromJson(json)
        val dataJson = JSONObject(error.jsonData)
        // The member properties are read once, and each constructor parameter is then matched to a
        // property by a linear search on its name.
        val paramsMap = Error::class.memberProperties
        val constructor = Error::class.primaryConstructor
        // Reads one JSON value per primary-constructor parameter, keyed by @JsonField or the property name.
        val args = constructor?.parameters?.map { param ->
            val property = paramsMap.find { it.name == param.name }
            // A parameter with no same-named property gets null as its argument.
            if (property != null) {
                // The key is the value of the first JsonField annotation on the backing field, or
                // else the property name. For example, an unannotated property `code` is read from
                // key "code".
                val jsonKey = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                // The match compares the full KType, nullability included, so an `Int?` property
                // never takes the `Int` branch. The non-null branches use org.json getters, which
                // throw JSONException when the key is missing or cannot be converted.
                when (property.returnType) {
                    Boolean::class.createType() -> dataJson.getBoolean(jsonKey)
                    Int::class.createType() -> dataJson.getInt(jsonKey)
                    String::class.createType() -> dataJson.getString(jsonKey)
                    Double::class.createType() -> dataJson.getDouble(jsonKey)
                    String::class.createType().withNullability(true) -> JsonFieldParser.optStringOrNull(
                        dataJson,
                        jsonKey
                    )
                    Int::class.createType().withNullability(true) -> JsonFieldParser.optIntOrNull(
                        dataJson,
                        jsonKey
                    )
                    Double::class.createType().withNullability(true) -> JsonFieldParser.optDoubleOrNull(
                        dataJson,
                        jsonKey
                    )
                    Boolean::class.createType().withNullability(true) -> JsonFieldParser.optBooleanOrNull(
                        dataJson,
                        jsonKey
                    )
                    else -> {
                        // Types that match no branch above are read as lists or as nested objects.
                        val javaClass = property.returnType.jvmErasure.java
                        // List and MutableList both erase to java.util.List, so list-typed
                        // properties pass this test.
                        if (javaClass.isAssignableFrom(MutableList::class.java)) {
                            // The element class is taken from the first type argument of the
                            // getter's generic return type.
                            val javaField = property.javaGetter?.genericReturnType
                            if (javaField is ParameterizedType) {
                                val clazz = javaField.actualTypeArguments.first() as Class<*>
                                if (clazz.isAssignableFrom(String::class.java)) {
                                    JsonFieldParser.optStringList(dataJson, jsonKey)
                                } else if (clazz.isAssignableFrom(Int::class.javaObjectType)) {
                                    JsonFieldParser.optIntList(dataJson, jsonKey)
                                } else {
                                    // For any other element type, every array entry must be a JSON
                                    // object, and each one is re-serialized and parsed on its own.
                                    // A missing or non-array key yields null rather than an empty
                                    // list.
                                    val list = mutableListOf<Any?>()
                                    val jsonArray = dataJson.optJSONArray(jsonKey)
                                    if (jsonArray != null) {
                                        for (i in 0 until jsonArray.length()) {
                                            val jsonObject = jsonArray.getJSONObject(i)
                                            val itemString = jsonObject.toString()
                                            list.add(
                                                JsonFieldParser.fromJson(
                                                    itemString,
                                                    clazz.kotlin
                                                )
                                            )
                                        }
                                        list
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                // A raw, non-parameterized list type gives no element class, so
                                // the argument is null.
                                null
                            }
                        } else if (!dataJson.isNull(jsonKey)) {
                            // The nested object is re-serialized because
                            // JsonFieldParser.fromJson takes a string. A non-object value throws
                            // here.
                            val nestedObject = dataJson.getJSONObject(jsonKey).toString()
                            JsonFieldParser.fromJson(nestedObject, property.returnType.jvmErasure)
                        } else {
                            null
                        }
                    }
                }
            } else {
                null
            }
        }?.toTypedArray() ?: arrayOf()
        // Arguments are spread in parameter order. If Error has no primary constructor, this
        // throws JSONException. The envelope's taskId is written onto the built Error afterwards,
        // because it comes from Data and not from jsonData.
        val jsonServiceObject = Error::class.primaryConstructor
            ?.call(*args)
            ?: throw JSONException("Unable to parse json")

        (jsonServiceObject as Error).taskId = error.taskId
        // The error goes to handleError, unlike parseSession, which reports through handleSuccess.
        callback?.handleError(jsonServiceObject)
    }

    /**
     * Unlike parseError, a null json throws NullPointerException from the `!!` instead of
     * returning.
     */
    override fun parseSession(json: String?) {
        val session = Data.fromJson(json!!)
        val dataJson = JSONObject(session.jsonData)
        val paramsMap = Session::class.memberProperties
        val constructor = Session::class.primaryConstructor
        // Reads one JSON value per primary-constructor parameter, keyed by @JsonField or the property name.
        val args = constructor?.parameters?.map { param ->
            val property = paramsMap.find { it.name == param.name }
            if (property != null) {
                val jsonKey = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                when (property.returnType) {
                    Boolean::class.createType() -> dataJson.getBoolean(jsonKey)
                    Int::class.createType() -> dataJson.getInt(jsonKey)
                    String::class.createType() -> dataJson.getString(jsonKey)
                    Double::class.createType() -> dataJson.getDouble(jsonKey)
                    String::class.createType().withNullability(true) -> JsonFieldParser.optStringOrNull(
                        dataJson,
                        jsonKey
                    )
                    Int::class.createType().withNullability(true) -> JsonFieldParser.optIntOrNull(
                        dataJson,
                        jsonKey
                    )
                    Double::class.createType().withNullability(true) -> JsonFieldParser.optDoubleOrNull(
                        dataJson,
                        jsonKey
                    )
                    Boolean::class.createType().withNullability(true) -> JsonFieldParser.optBooleanOrNull(
                        dataJson,
                        jsonKey
                    )
                    else -> {
                        val javaClass = property.returnType.jvmErasure.java
                        if (javaClass.isAssignableFrom(MutableList::class.java)) {
                            val javaField = property.javaGetter?.genericReturnType
                            if (javaField is ParameterizedType) {
                                // The element class is taken the same way as in parseError, from
                                // the first type argument of the getter's generic return type.
                                val clazz = javaField.actualTypeArguments.first() as Class<*>
                                if (clazz.isAssignableFrom(String::class.java)) {
                                    JsonFieldParser.optStringList(dataJson, jsonKey)
                                } else if (clazz.isAssignableFrom(Int::class.javaObjectType)) {
                                    JsonFieldParser.optIntList(dataJson, jsonKey)
                                } else {
                                    val list = mutableListOf<Any?>()
                                    val jsonArray = dataJson.optJSONArray(jsonKey)
                                    if (jsonArray != null) {
                                        for (i in 0 until jsonArray.length()) {
                                            val jsonObject = jsonArray.getJSONObject(i)
                                            val itemString = jsonObject.toString()
                                            list.add(
                                                JsonFieldParser.fromJson(
                                                    itemString,
                                                    clazz.kotlin
                                                )
                                            )
                                        }
                                        list
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!dataJson.isNull(jsonKey)) {
                            // org.json treats a missing key and an explicit JSON null alike in
                            // isNull, so both leave this argument null. Any other non-object value
                            // throws from getJSONObject.
                            val nestedObject = dataJson.getJSONObject(jsonKey).toString()
                            JsonFieldParser.fromJson(nestedObject, property.returnType.jvmErasure)
                        } else {
                            null
                        }
                    }
                }
            } else {
                null
            }
        }?.toTypedArray() ?: arrayOf()
        // No taskId is copied here. The Session is built only from the fields inside jsonData.
        val jsonServiceObject = Session::class.primaryConstructor
            ?.call(*args)
            ?: throw JSONException("Unable to parse json")

        // The cast is needed because `call` returns Any.
        callback?.handleSuccess(jsonServiceObject as Session)
    }

}
