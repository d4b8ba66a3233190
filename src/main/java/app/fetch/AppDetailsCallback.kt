/*
 * Handles the callbacks of an application-details request. Each event is logged, and failure,
 * start and scheduling go to inherited helpers. On a result, the payload is unwrapped with
 * Data.fromJson, its jsonData is parsed as a JSONObject, and an ApplicationSummaryData is built by
 * reflection over its primary constructor. Each constructor parameter is paired with the property
 * of the same name, and a value is read from the JSON according to that property's declared type.
 * The built object's applicationSummary and the Data's partner metadata form an
 * AppDetailsResponse, which goes to handleSuccess along with the callback and the completion
 * listener.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationSummaryData
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command
import logging.DebugLogger
import remote.IgniteConnection
import json.JsonField
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.jvmErasure
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaField

/**
 * keepAlive is not stored here; it goes straight to the BaseCommand constructor.
 */
class AppDetailsCallback(
    val logger: DebugLogger?,
    val commandCompleteListener: Command.CommandCompleteListener,
    val responseCallback: IResponseCallback<AppDetailsResponse, Error, Progress>?,

    keepAlive: Boolean
): BaseCommand(keepAlive) {
    override fun onFailure(s: String?) {
        logger?.log("Get application details failed with data: $s")
        handleErrorJson(s, commandCompleteListener, responseCallback)
    }

    override fun onStarted(s: String?) {
        logger?.log("Get application details start $s")
        startTask(s, responseCallback)
    }

    override fun onResult(s: String?) {
        logger?.log("Get application details success $s")
        // A null result returns early, so neither the response callback nor the completion
        // listener hears from this method.
        if (s == null) {
            return
        }

        val dataOutput = Data.fromJson(s)
        val json = JSONObject(dataOutput.jsonData)
        val memberProperties = ApplicationSummaryData::class.memberProperties
        // Builds the primary-constructor arguments from the JSON, preferring the JsonField name of each property
        val arguments = ApplicationSummaryData::class.primaryConstructor?.parameters?.map { parameter ->
            val property = memberProperties.firstOrNull { it.name == parameter.name }
            // A constructor parameter with no same-named property gets null as its argument.
            if (property != null) {
                // The JsonField value on the backing field, when present, overrides the property
                // name as the JSON key.
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                // Matching is on the full KType, so String and String? land in different branches.
                // The non-null branches use JSONObject getters, which throw JSONException when the
                // key is missing or the value has the wrong type. The nullable branches use the
                // IgniteConnection opt helpers instead.
                when (property.returnType) {
                    Boolean::class.createType() -> json.getBoolean(name)
                    Int::class.createType() -> json.getInt(name)
                    String::class.createType() -> json.getString(name)
                    Double::class.createType() -> json.getDouble(name)
                    String::class.createType().withNullability(true) -> IgniteConnection.optStringOrNull(json, name)
                    Int::class.createType().withNullability(true) -> IgniteConnection.optIntOrNull(json, name)
                    Double::class.createType().withNullability(true) -> IgniteConnection.optDoubleOrNull(json, name)
                    Boolean::class.createType().withNullability(true) -> IgniteConnection.optBooleanOrNull(json, name)
                    else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        // The element type is read from the Java getter's generic return type,
                        // because jvmErasure keeps only the raw List class.
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val itemClass = genericType.actualTypeArguments.first() as Class<*>
                            if (itemClass.isAssignableFrom(String::class.java)) {
                                IgniteConnection.optStringList(json, name)
                            } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                IgniteConnection.optIntList(json, name)
                            } else {
                                // For other element types, each array entry is turned back into a
                                // JSON string and decoded by IgniteConnection.fromJson into the
                                // element class. A missing array yields null rather than an empty
                                // list.
                                val list = mutableListOf<Any?>()
                                val array = json.optJSONArray(name)
                                if (array != null) {
                                    for (i in 0 until array.length()) {
                                        list.add(IgniteConnection.fromJson(array.getJSONObject(i).toString(), itemClass.kotlin))
                                    }
                                    list
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                    } else if (!json.isNull(name)) {
                        IgniteConnection.fromJson(json.getJSONObject(name).toString(), property.returnType.jvmErasure)
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }?.toTypedArray()

        // Arguments are passed by position in parameter order. The throw fires only when there is
        // no primary constructor; exceptions raised by call itself propagate.
        val output = ApplicationSummaryData::class.primaryConstructor
            ?.call(*(arguments ?: arrayOf()))
            ?: throw JSONException("Unable to parse json")
        // The first constructor slot is left null and only the summary is carried over.
        val responseOutput = AppDetailsResponse(null, output.applicationSummary)
        // The partner metadata comes from the Data wrapper, not from the parsed summary JSON.
        responseOutput.partnerMetaData = dataOutput.partnerMetadata
        handleSuccess(responseOutput, responseCallback, commandCompleteListener)
    }

    /**
     * Unlike the other handlers, this log line omits the payload.
     */
    override fun onScheduled(s: String?) {
        logger?.log("Get applications details scheduled")
        scheduleTask(s, responseCallback)
    }
}
