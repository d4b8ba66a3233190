/*
 * Handles the outcome of a cancellation request. A result is only logged and reported to the
 * completion listener as FINISH. A failure payload is unwrapped with Data.fromJson and turned into
 * an Error by the same reflective primary-constructor mapping that AppDetailsCallback uses. The
 * error then receives the wrapper's taskId, its message is logged, and it goes to handleError
 * tagged CANCEL_FAILED.
 */
package app.fetch

import android.util.Log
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

class CancelFailedHandler(
    val logger: DebugLogger?,
    val commandCompleteListener: Command.CommandCompleteListener,

    keepAlive: Boolean
): BaseCommand(keepAlive) {
    /**
     * The payload is never parsed, so any result, including null, finishes the command.
     */
    override fun onResult(s: String?) {
        logger?.log("Cancellation succeeded: $s")
        commandCompleteListener.onCommandComplete(Command.CommandState.FINISH)
    }

    override fun onFailure(s: String?) {
        logger?.log("Cancellation failed with error: $s")
        // A null failure returns before handleError, so the completion listener is not notified.
        if (s == null) {
            return
        }

        val dataOutput = Data.fromJson(s)
        val json = JSONObject(dataOutput.jsonData)
        val memberProperties = Error::class.memberProperties
        // Builds the primary-constructor arguments from the JSON, preferring the JsonField name of each property
        val arguments = Error::class.primaryConstructor?.parameters?.map { parameter ->
            val property = memberProperties.firstOrNull { it.name == parameter.name }
            if (property != null) {
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                // Non-null types read with JSONObject getters and throw on a missing key; nullable
                // types use the IgniteConnection opt helpers.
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
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val itemClass = genericType.actualTypeArguments.first() as Class<*>
                            if (itemClass.isAssignableFrom(String::class.java)) {
                                IgniteConnection.optStringList(json, name)
                            } else if (itemClass.isAssignableFrom(Int::class.javaObjectType)) {
                                IgniteConnection.optIntList(json, name)
                            } else {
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

        // The throw covers only a missing primary constructor; failures inside call propagate
        // unchanged.
        val error = Error::class.primaryConstructor
            ?.call(*(arguments ?: arrayOf()))
            ?: throw JSONException("Unable to parse json")
        // The task id lives on the Data wrapper rather than in the error JSON, so it is set after
        // construction.
        error.taskId = dataOutput.taskId
        // toString renders an absent message as the text "null".
        Log.e("[Ignite Svc Cxn API]", error.message.toString())
        // An expired session moves the chain on through this block; any other failure is only logged.
        handleError(error, TaskResult.CANCEL_FAILED) {
            commandCompleteListener.onCommandComplete(Command.CommandState.PERFORM_NEXT)
        }
    }
}
