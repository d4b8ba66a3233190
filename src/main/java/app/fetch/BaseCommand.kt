/*
 * Turns JSON strings into TaskInfo or Error objects by reflection and reports them to an
 * IResponseCallback, while telling a CommandCompleteListener how the command ended. startTask,
 * scheduleTask and handleErrorJson build their object the same way: they walk the class's primary
 * constructor parameters, find the property with the same name, read the JSON key from its
 * JsonField annotation or else the property name, and pick a reader by the property's exact type.
 * The resulting argument array is spread into the constructor. handleErrorJson also routes the
 * parsed error through handleError, which picks between ending the chain and moving on to the next
 * command.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command.CommandCompleteListener
import command.Command.CommandState
import ignite.BaseCommandHandler
import org.json.JSONException
import org.json.JSONObject
import json.JsonField
import util.json.dispatchCallback
import util.json.optBooleanOrNull
import util.json.optDoubleOrNull
import util.json.optIntList
import util.json.optIntOrNull
import util.json.optStringList
import util.json.optStringOrNull
import util.json.parseJson
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import java.lang.reflect.ParameterizedType

abstract class BaseCommand(@JvmField val canHandleErrors: Boolean) : BaseCommandHandler() {
    /**
     * The listener is always told FINISH, even when callback is null; onSuccess is wrapped in
     * dispatchCallback after that, so completion is signalled before the success callback body
     * runs.
     */
    fun <R : Response, E : Error> handleSuccess(
        response: R,
        callback: IResponseCallback<R, E, *>?,
        commandCompleteListener: CommandCompleteListener
    ) {
        commandCompleteListener.onCommandComplete(CommandState.FINISH)

        dispatchCallback {
            callback?.onSuccess(response)
        }

    }

    // Error code 14 is routed to the handled action when this command can handle errors itself
    fun handleError(error: Error, usualAction: () -> Unit, handledAction: () -> Unit) {
        // Both conditions must hold: with canHandleErrors true and code 14, handledAction runs;
        // with canHandleErrors false and code 14, or with any other code such as 13, usualAction
        // runs.
        if (canHandleErrors && error.code == 14) {
            handledAction.invoke()
        } else {
            usualAction.invoke()
        }
    }

    /**
     * A null json returns at once with no callback and no exception; malformed text makes the
     * JSONObject constructor throw JSONException before any reflection is done.
     */
    fun <E : Error> startTask(json: String?, callback: IResponseCallback<*, E, *>?) {
        if (json == null) return

        val jsonObject = JSONObject(json)

        val taskInfoClass = TaskInfo::class
        val properties = taskInfoClass.memberProperties

        val constructor = taskInfoClass.primaryConstructor

        if (constructor != null) {
            // The map yields one argument per constructor parameter, in declaration order, so the
            // array lines up with the positional call below; a parameter with no property of the
            // same name gets null.
            val args = constructor.parameters.map { parameter ->
                properties.find { property -> property.name == parameter.name }
                    ?.let { prop ->
                        val annotation =
                            prop.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                        // For a property annotated with JsonField("task_id"), the key read is
                        // task_id, not the Kotlin property name.
                        val propName = annotation?.value ?: prop.name

                        // KType equality compares both the class and nullability, so a Boolean
                        // property matches here while a Boolean? property skips this branch and
                        // reaches the nullable Boolean branch further down.
                        if (prop.returnType == Boolean::class.java.kotlin.createType())
                            // The org.json get readers throw JSONException when the key is absent
                            // or its value can't be read as the requested type, so a non-null
                            // field missing from the JSON fails the whole parse.
                            jsonObject.getBoolean(propName)
                        else if (prop.returnType == Int::class.java.kotlin.createType())
                            jsonObject.getInt(propName)
                        else if (prop.returnType == String::class.createType())
                            jsonObject.getString(propName)
                        else if (prop.returnType == Double::class.java.kotlin.createType())
                            jsonObject.getDouble(propName)
                        else if (prop.returnType == String::class.createType().withNullability(true))
                            // Nullable String, Int, Double and Boolean properties go through the
                            // opt...OrNull helpers rather than the throwing get readers.
                            jsonObject.optStringOrNull(propName)
                        else if (prop.returnType == Int::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optIntOrNull(propName)
                        else if (prop.returnType == Double::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optDoubleOrNull(propName)
                        else if (prop.returnType == Boolean::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optBooleanOrNull(propName)
                        else if (prop.returnType.jvmErasure.java
                                .isAssignableFrom(List::class.java)
                        ) {
                            // The element type is taken from the Java getter's generic return
                            // type; a property with no Java getter, or one whose return type isn't
                            // parameterized, yields null for this argument.
                            val property = prop.javaGetter
                            property?.let {
                                val type = it.genericReturnType
                                if (type is ParameterizedType) {
                                    // The first type argument must be a plain Class; any other
                                    // Type kind makes this cast throw ClassCastException.
                                    val parameterClass =
                                        (type.actualTypeArguments.first()) as Class<*>
                                    // The check passes when the element class is String or a
                                    // supertype of it, so both List<String> and List<CharSequence>
                                    // are read with optStringList.
                                    if (parameterClass.isAssignableFrom(String::class.java))
                                        jsonObject.optStringList(propName)
                                    else if (parameterClass.isAssignableFrom(Int::class.javaObjectType))
                                        jsonObject.optIntList(propName)
                                    else {
                                        // Any other element type is read as an array of JSON
                                        // objects, each re-serialized to text and parsed into the
                                        // element class with parseJson.
                                        val list = mutableListOf<Any?>()
                                        jsonObject.optJSONArray(propName)
                                            ?.let { jsonArray ->
                                                for (i in 0 until jsonArray.length()) {
                                                    // Every array element must be a JSON object; a
                                                    // number or string at index i makes getJSONObject
                                                    // throw JSONException.
                                                    val param = jsonArray.getJSONObject(i).toString()
                                                    list.add(param.parseJson(parameterClass.kotlin))
                                                }
                                                // The filled list becomes the argument; when the key
                                                // is missing or isn't an array, optJSONArray returns
                                                // null and so does this branch.
                                                list
                                            }
                                    }
                                } else null
                            }
                        } else {
                            // Any other type is treated as a nested object: isNull is true both
                            // for an absent key and for an explicit JSON null, and either case
                            // gives a null argument.
                            if (jsonObject.isNull(propName)) {
                                null
                            } else {
                                // The nested object is turned back into text and parsed into the
                                // property's erased class, so type arguments of a generic property
                                // type are not used here.
                                jsonObject.getJSONObject(propName).toString()
                                    .parseJson(prop.returnType.jvmErasure)
                            }
                        }
                    }
            }.toTypedArray()

            // The arguments are passed positionally, so the argument array must keep constructor
            // parameter order; a null in a non-null parameter makes the call fail instead of
            // building a TaskInfo.
            val result = TaskInfo::class.primaryConstructor?.call(*args)
                ?: throw JSONException("Unable to parse json")

            // The parsed TaskInfo reaches onStart only through dispatchCallback, and nothing
            // happens there when callback is null.
            dispatchCallback { callback?.onStart(result) }
        } else throw JSONException("Unable to parse json")

    }

    /**
     * Parses the same way as startTask and differs only in reporting the result through
     * onScheduled instead of onStart.
     */
    fun <E : Error> scheduleTask(json: String?, callback: IResponseCallback<*, E, *>?) {
        if (json == null) return

        val jsonObject = JSONObject(json)

        val taskInfoClass = TaskInfo::class
        val properties = taskInfoClass.memberProperties

        val constructor = taskInfoClass.primaryConstructor

        if (constructor != null) {
            val args = constructor.parameters.map { parameter ->
                properties.find { property -> property.name == parameter.name }
                    ?.let { prop ->
                        val annotation =
                            prop.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                        val propName = annotation?.value ?: prop.name

                        if (prop.returnType == Boolean::class.java.kotlin.createType())
                            jsonObject.getBoolean(propName)
                        else if (prop.returnType == Int::class.java.kotlin.createType())
                            jsonObject.getInt(propName)
                        else if (prop.returnType == String::class.createType())
                            jsonObject.getString(propName)
                        else if (prop.returnType == Double::class.java.kotlin.createType())
                            jsonObject.getDouble(propName)
                        else if (prop.returnType == String::class.createType().withNullability(true))
                            jsonObject.optStringOrNull(propName)
                        else if (prop.returnType == Int::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optIntOrNull(propName)
                        else if (prop.returnType == Double::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optDoubleOrNull(propName)
                        else if (prop.returnType == Boolean::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optBooleanOrNull(propName)
                        else if (prop.returnType.jvmErasure.java
                                .isAssignableFrom(List::class.java)
                        ) {
                            val property = prop.javaGetter
                            property?.let {
                                val type = it.genericReturnType
                                if (type is ParameterizedType) {
                                    val parameterClass =
                                        (type.actualTypeArguments.first()) as Class<*>
                                    if (parameterClass.isAssignableFrom(String::class.java))
                                        jsonObject.optStringList(propName)
                                    else if (parameterClass.isAssignableFrom(Int::class.javaObjectType))
                                        jsonObject.optIntList(propName)
                                    else {
                                        val list = mutableListOf<Any?>()
                                        jsonObject.optJSONArray(propName)
                                            ?.let { jsonArray ->
                                                for (i in 0 until jsonArray.length()) {
                                                    val param = jsonArray.getJSONObject(i).toString()
                                                    list.add(param.parseJson(parameterClass.kotlin))
                                                }
                                                list
                                            }
                                    }
                                } else null
                            }
                        } else {
                            if (jsonObject.isNull(propName)) {
                                null
                            } else {
                                jsonObject.getJSONObject(propName).toString()
                                    .parseJson(prop.returnType.jvmErasure)
                            }
                        }
                    }
            }.toTypedArray()

            // Same positional constructor call as in startTask, so the same parameter-order and
            // non-null rules hold.
            val result = TaskInfo::class.primaryConstructor?.call(*args)
                ?: throw JSONException("Unable to parse json")

            // The listener isn't touched here; only the callback hears about the scheduled task.
            dispatchCallback { callback?.onScheduled(result) }
        } else throw JSONException("Unable to parse json")

    }

    /**
     * Unlike the task methods, the error JSON is wrapped in a Data envelope: the fields are parsed
     * from data.jsonData and the task id comes from the envelope itself.
     */
    fun handleErrorJson(
        json: String?,
        commandCompleteListener: CommandCompleteListener,
        callback: IResponseCallback<*, Error, *>?
    ) {
        if (json == null) return

        // Data.fromJson unwraps the envelope first; only its jsonData text is fed to JSONObject.
        val data = Data.fromJson(json)
        val jsonObject = JSONObject(data.jsonData)

        val errorClass = Error::class
        // The same constructor-driven mapping is applied to Error, so its JsonField annotations
        // and property types choose the keys and readers.
        val properties = errorClass.memberProperties

        val constructor = errorClass.primaryConstructor

        if (constructor != null) {
            val args = constructor.parameters.map { parameter ->
                properties.find { property -> property.name == parameter.name }
                    ?.let { prop ->
                        val annotation =
                            prop.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                        val propName = annotation?.value ?: prop.name

                        if (prop.returnType == Boolean::class.java.kotlin.createType())
                            jsonObject.getBoolean(propName)
                        else if (prop.returnType == Int::class.java.kotlin.createType())
                            jsonObject.getInt(propName)
                        else if (prop.returnType == String::class.createType())
                            jsonObject.getString(propName)
                        else if (prop.returnType == Double::class.java.kotlin.createType())
                            jsonObject.getDouble(propName)
                        else if (prop.returnType == String::class.createType().withNullability(true))
                            jsonObject.optStringOrNull(propName)
                        else if (prop.returnType == Int::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optIntOrNull(propName)
                        else if (prop.returnType == Double::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optDoubleOrNull(propName)
                        else if (prop.returnType == Boolean::class.java.kotlin.createType()
                                .withNullability(true)
                        )
                            jsonObject.optBooleanOrNull(propName)
                        else if (prop.returnType.jvmErasure.java
                                .isAssignableFrom(List::class.java)
                        ) {
                            val property = prop.javaGetter
                            property?.let {
                                val type = it.genericReturnType
                                if (type is ParameterizedType) {
                                    val parameterClass =
                                        (type.actualTypeArguments.first()) as Class<*>
                                    if (parameterClass.isAssignableFrom(String::class.java))
                                        jsonObject.optStringList(propName)
                                    else if (parameterClass.isAssignableFrom(Int::class.javaObjectType))
                                        jsonObject.optIntList(propName)
                                    else {
                                        val list = mutableListOf<Any?>()
                                        jsonObject.optJSONArray(propName)
                                            ?.let { jsonArray ->
                                                for (i in 0 until jsonArray.length()) {
                                                    val param = jsonArray.getJSONObject(i).toString()
                                                    list.add(param.parseJson(parameterClass.kotlin))
                                                }
                                                list
                                            }
                                    }
                                } else null
                            }
                        } else {
                            if (jsonObject.isNull(propName)) {
                                null
                            } else {
                                jsonObject.getJSONObject(propName).toString()
                                    .parseJson(prop.returnType.jvmErasure)
                            }
                        }
                    }
            }.toTypedArray()

            // The same positional rule applies: a required Error field missing from jsonData ends
            // the parse with an exception before handleError is reached.
            val result = Error::class.primaryConstructor?.call(*args)
                ?: throw JSONException("Unable to parse json")

            // taskId is set after construction, so the envelope's id replaces any value the error
            // JSON held for that property.
            result.taskId = data.taskId


            // The handled path advances the queue with PERFORM_NEXT and skips the callback. The
            // usual path ends the chain with ERROR and reports onError.
            handleError(
                result,
                {
                    commandCompleteListener.onCommandComplete(CommandState.ERROR)
                    // The dispatch is skipped entirely when callback is null, but the listener has
                    // already been told ERROR.
                    callback?.let { dispatchCallback { callback.onError(result) } }
                },
                {
                    commandCompleteListener.onCommandComplete(CommandState.PERFORM_NEXT)
                }
            )

        } else throw JSONException("Unable to parse json")
    }

    /**
     * Subclasses must decide what a result payload means, usually by building a response and
     * passing it to handleSuccess.
     */
    abstract override fun onResult(json: String?)

    /**
     * Failure payloads are ignored unless a subclass overrides this, for example by passing the
     * json to handleErrorJson.
     */
    override fun onFailure(json: String?) { }

    /**
     * Started payloads are ignored by default; a subclass can forward the json to startTask to get
     * an onStart callback.
     */
    override fun onStarted(json: String?) { }

    /**
     * Progress payloads are ignored by default.
     */
    override fun onProgress(json: String?) { }

    /**
     * This no-op doesn't call scheduleTask; a subclass that overrides it can pass the json there
     * to report onScheduled.
     */
    override fun onScheduled(json: String?) { }

}
