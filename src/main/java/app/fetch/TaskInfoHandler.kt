/*
 * Turns the reply to a get-task-info command into callbacks. Failures are logged and handed to
 * handleErrorJson. Successes are parsed by reflection into a TaskInfo, with a JSON reader chosen
 * for each constructor parameter from its property's Kotlin type, and are then handed to
 * handleSuccess with the same listener and callback.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import command.Command.CommandCompleteListener
import remote.IgniteConnection
import logging.DebugLogger
import json.JsonField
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

class TaskInfoHandler(
    val logger: DebugLogger?,
    val listener: CommandCompleteListener,
    val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
    retryEnabled: Boolean
) : BaseCommand(retryEnabled) {

    /**
     * Logs the raw data, then passes it with the listener and callback to handleErrorJson.
     */
    override fun onFailure(data: String?) {
        logger?.log("Get task info failed with data: $data")
        handleErrorJson(data, listener, callback)
    }

    override fun onResult(data: String?) {
        logger?.log("Get task info success $data")
        // When data is null nothing is parsed and neither handleSuccess nor the listener is
        // reached, so no completion is reported.
        data?.let { jsonString ->
            val jsonObject = JSONObject(jsonString)
            val memberProperties = TaskInfo::class.memberProperties
            // Each constructor argument is read from the JSON key named by @JsonField, or else by the property name
            val arguments = TaskInfo::class.primaryConstructor?.parameters?.map { parameter ->
                val property = memberProperties.firstOrNull { it.name == parameter.name }
                // A parameter with no property of the same name is passed null.
                if (property == null) {
                    null
                } else {
                    // javaField is null for a property without a backing field, so such a property
                    // always falls back to its own name.
                    val jsonName = property.javaField?.annotations
                        ?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                    // Types are compared as whole KTypes, so nullability decides the branch: an
                    // Int property reaches getInt, while an Int? property reaches optIntOrNull.
                    when (property.returnType) {
                        // The org.json get methods throw JSONException when the key is missing or
                        // cannot be converted, so a required field fails the whole parse.
                        Boolean::class.createType() -> jsonObject.getBoolean(jsonName)
                        Int::class.createType() -> jsonObject.getInt(jsonName)
                        String::class.createType() -> jsonObject.getString(jsonName)
                        Double::class.createType() -> jsonObject.getDouble(jsonName)
                        String::class.createType().withNullability(true) ->
                            IgniteConnection.optStringOrNull(jsonObject, jsonName)
                        Int::class.createType().withNullability(true) ->
                            IgniteConnection.optIntOrNull(jsonObject, jsonName)
                        Double::class.createType().withNullability(true) ->
                            IgniteConnection.optDoubleOrNull(jsonObject, jsonName)
                        Boolean::class.createType().withNullability(true) ->
                            IgniteConnection.optBooleanOrNull(jsonObject, jsonName)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            // The element type comes from the Java getter's generic return type;
                            // without one the property is passed null.
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val elementClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    // The check uses isAssignableFrom, so String and its
                                    // supertypes take this branch before the Integer check runs.
                                    elementClass.isAssignableFrom(String::class.java) ->
                                        IgniteConnection.optStringList(jsonObject, jsonName)
                                    // Int::class.javaObjectType is java.lang.Integer, the boxed
                                    // class that generic list elements use.
                                    elementClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        IgniteConnection.optIntList(jsonObject, jsonName)
                                    else -> {
                                        // Any other element class is read as an array of objects,
                                        // and each one is rebuilt by IgniteConnection.fromJson
                                        // from its own JSON text; getJSONObject throws if an
                                        // element is not an object, and a missing array gives null
                                        // rather than an empty list.
                                        val list = ArrayList<Any?>()
                                        val array = jsonObject.optJSONArray(jsonName)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                list.add(
                                                    IgniteConnection.fromJson(
                                                        array.getJSONObject(i).toString(),
                                                        elementClass.kotlin
                                                    )
                                                )
                                            }
                                            list
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!jsonObject.isNull(jsonName)) {
                            // Other types are built from the nested JSON object into the
                            // property's erased class; isNull is true both for an absent key and
                            // for JSON null, and both give null.
                            IgniteConnection.fromJson(
                                jsonObject.getJSONObject(jsonName).toString(),
                                property.returnType.jvmErasure
                            )
                        } else {
                            null
                        }
                    }
                }
            }?.toTypedArray()
            // call needs the arguments in parameter order, which map keeps; without a primary
            // constructor both lookups give null, and the JSONException below is thrown.
            val taskInfo = TaskInfo::class.primaryConstructor?.call(*(arguments ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")

            // The response carries the parsed TaskInfo along with its taskId and partnerMetadata.
            handleSuccess(
                response = TaskInfoResponse(
                    taskInfo = taskInfo,
                    taskId = taskInfo.taskId,
                    partnerMetaData = taskInfo.partnerMetadata
                ),
                callback = callback,
                commandCompleteListener = listener
            )
        }
    }

}
