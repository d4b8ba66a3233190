/*
 * Turns raw response strings into Error or Session objects and passes them on to whichever
 * handlers are set. Each response is first unwrapped with Data.fromJson. The model is then built
 * by reflection: each primary-constructor parameter is matched to the member property of the same
 * name and read from the inner JSON under its JsonField key, or under the property name if there
 * is no annotation. The read is then converted according to the property's declared type. The
 * callback is the one piece of mutable state, and setCallback decides which handler later calls
 * reach.
 */
package app.fetch

import json.JsonField
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command
import ignite.callbacks.BaseServiceClient
import remote.IgniteConnection.JsonFieldParser
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import session.IgniteSessionConnection

/**
 * Takes three optional targets: the callback receives typed results, the listener receives raw
 * error text, and the reporter receives the command state.
 */
internal class JsonCallbackHandler(
    callback: IgniteSessionConnection.AuthResultHandler?,
    private val listener: BaseServiceClient.JsonHandler?,
    private val reporter: Command.CommandCompleteListener?
) : TrackingConfig() {

    // Taken from the constructor; may be replaced through setCallback.
    private var callback: IgniteSessionConnection.AuthResultHandler? = callback

    /**
     * A null callback makes parseError skip building the Error, and makes parseSession build a
     * Session that nobody receives.
     */
    override fun setCallback(callback: IgniteSessionConnection.AuthResultHandler?) {
        this.callback = callback
    }

    override fun parseError(response: String?) {
        // On a null response the method returns at once, so neither the listener nor the reporter
        // hears about the error.
        if (response == null) return
        // Copying the mutable property into a local lets the compiler smart-cast it to non-null,
        // and keeps the value fixed for the rest of the call even if setCallback runs.
        val callback = callback
        if (callback != null) {
            // The outer wrapper carries the taskId, which is copied onto the Error later; jsonData
            // holds the fields that the constructor needs.
            val igniteData = Data.fromJson(response)
            val data = JSONObject(igniteData.jsonData)
            val props = Error::class.memberProperties
            val const = Error::class.primaryConstructor
            // Maps each constructor parameter to its JSON value, keyed by JsonField or the property name.
            val parameters = const?.parameters?.map {
                    // A constructor parameter with no property of the same name is given null as
                    // its argument.
                    param -> props.firstOrNull() {prop -> prop.name == param.name }?.let {
                // let runs even when there is no JsonField annotation, so fieldName can be null
                // and the key falls back to the property name. For example, an unannotated
                // property "code" is read from key "code".
                it.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value.let {
                        fieldName ->
                    val finalField = fieldName ?: it.name
                    // The match is on the full KType, nullability included. A String property
                    // takes the branch that calls getString, which throws JSONException if the key
                    // is missing. A String? property takes the opt helper instead.
                    when(it.returnType) {
                        Boolean::class.createType() -> {
                            data.getBoolean(finalField)
                        }
                        Int::class.createType() -> {
                            data.getInt(finalField)
                        }
                        String::class.createType() -> {
                            data.getString(finalField)
                        }
                        Double::class.createType() -> {
                            data.getDouble(finalField)
                        }
                        String::class.createType().withNullability(true) -> {
                            JsonFieldParser.optStringOrNull(data, finalField)
                        }
                        Int::class.createType().withNullability(true) -> {
                            JsonFieldParser.optIntOrNull(data, finalField)
                        }
                        Double::class.createType().withNullability(true) -> {
                            JsonFieldParser.optDoubleOrNull(data, finalField)
                        }
                        Boolean::class.createType().withNullability(true) -> {
                            JsonFieldParser.optBooleanOrNull(data, finalField)
                        }
                        else -> {
                            // This branch is taken when the erased property type is List or a
                            // supertype of List. Every other type is read as a single nested
                            // object.
                            if (it.returnType.jvmErasure.java.isAssignableFrom(java.util.List::class.java)) {
                                (it.javaGetter?.genericReturnType as? ParameterizedType)?.run {
                                    // The first generic argument gives the element class. For
                                    // example, a List<Foo> property yields Foo's Class here.
                                    val itemClass = actualTypeArguments.first() as Class<*>
                                    when {
                                        itemClass.isAssignableFrom(String::class.java) -> {
                                            JsonFieldParser.optStringList(data, finalField)
                                        }
                                        // List elements are boxed, so the element class is
                                        // compared with java.lang.Integer rather than the
                                        // primitive int.
                                        itemClass.isAssignableFrom(Int::class.javaObjectType) -> {
                                            JsonFieldParser.optIntList(data, finalField)
                                        }
                                        else -> {
                                            // A missing array gives null. Otherwise each element
                                            // is read as a JSON object and decoded to the element
                                            // class one by one, so an element that is not an
                                            // object throws JSONException.
                                            data.optJSONArray(finalField)?.run {
                                                buildList<Any?> {
                                                    for (i in 0 until length()) {
                                                        add(
                                                            JsonFieldParser.fromJson(
                                                                getJSONObject(i).toString(),
                                                                itemClass.kotlin
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A key that is missing or explicitly null gives null. Otherwise
                                // the nested object is re-serialised and decoded into the
                                // property's erased class.
                                if(!data.isNull(finalField)) {
                                    JsonFieldParser.fromJson(
                                        data.getJSONObject(finalField).toString(),
                                        it.returnType.jvmErasure
                                    )
                                } else {
                                    null }
                            }
                        }
                    }
                }}
            }?.toTypedArray()
            // The parameters are spread in constructor order. A missing primary constructor
            // surfaces as JSONException. The taskId from the wrapper is set on the Error before
            // the callback sees it.
            callback.handleError((const?.call(*parameters ?: emptyArray()) ?: throw JSONException("Unable to parse json")).let {
                it.taskId = igniteData.taskId
                it
            })
        }
        // The listener receives the original wrapped response string and is called whether or not
        // a callback is set.
        listener?.handle(response)
        // ERROR is reported last, after the callback and the listener have run.
        reporter?.onCommandComplete(Command.CommandState.ERROR)
    }

    override fun parseSession(response: String?) {
        // Unlike parseError, a null response here throws NullPointerException rather than
        // returning quietly.
        val igniteData = Data.fromJson(response!!)
        val data = JSONObject(igniteData.jsonData)
        val props = Session::class.memberProperties
        val const = Session::class.primaryConstructor
        // Maps each constructor parameter to its JSON value, keyed by JsonField or the property name.
        val parameters = const?.parameters?.map {
                param -> props.firstOrNull() {prop -> prop.name == param.name }?.let {
                it.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value.let {
                fieldName ->
                val finalField = fieldName ?: it.name
                when(it.returnType) {
                    Boolean::class.createType() -> {
                        data.getBoolean(finalField)
                    }
                    Int::class.createType() -> {
                        data.getInt(finalField)
                    }
                    String::class.createType() -> {
                        data.getString(finalField)
                    }
                    Double::class.createType() -> {
                        data.getDouble(finalField)
                    }
                    String::class.createType().withNullability(true) -> {
                        JsonFieldParser.optStringOrNull(data, finalField)
                    }
                    Int::class.createType().withNullability(true) -> {
                        JsonFieldParser.optIntOrNull(data, finalField)
                    }
                    Double::class.createType().withNullability(true) -> {
                        JsonFieldParser.optDoubleOrNull(data, finalField)
                    }
                    Boolean::class.createType().withNullability(true) -> {
                        JsonFieldParser.optBooleanOrNull(data, finalField)
                    }
                    else -> {
                        if (it.returnType.jvmErasure.java.isAssignableFrom(java.util.List::class.java)) {
                            (it.javaGetter?.genericReturnType as? ParameterizedType)?.run {
                                val itemClass = actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) -> {
                                        JsonFieldParser.optStringList(data, finalField)
                                    }
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) -> {
                                        JsonFieldParser.optIntList(data, finalField)
                                    }
                                    else -> {
                                        data.optJSONArray(finalField)?.run {
                                            buildList<Any?> {
                                                for (i in 0 until length()) {
                                                    add(
                                                        JsonFieldParser.fromJson(
                                                            getJSONObject(i).toString(),
                                                            itemClass.kotlin
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if(!data.isNull(finalField)) {
                                JsonFieldParser.fromJson(
                                    data.getJSONObject(finalField).toString(),
                                    it.returnType.jvmErasure
                                )
                            } else {
                                null }
                        }
                    }
                }
            }}
        }?.toTypedArray()
        // The Session is built even when no callback is set, and any parse failure is thrown
        // before the reporter is notified.
        val session = const?.call(*parameters ?: emptyArray()) ?: throw JSONException("Unable to parse json")
        // The session from the wrapper is passed on without its taskId being copied.
        callback?.handleSuccess(session)
        // PERFORM_NEXT is reported only after a successful parse, so the command can move on to
        // its next step.
        reporter?.onCommandComplete(Command.CommandState.PERFORM_NEXT)
    }

}
