/*
 * Handles the callbacks of an install command, each of which delivers a JSON string. Failure and
 * result payloads are unwrapped with Data.fromJson, and their jsonData is turned into an
 * AIDLInstallationError or an Application by reflection. argsFor matches primary constructor
 * parameters to member properties by name, and valueFor reads each value from the JSON according
 * to the property's declared type. The built objects are then passed to handleError or
 * handleSuccess together with the callback and the completion listener.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command.CommandCompleteListener
import org.json.JSONException
import org.json.JSONObject
import remote.IgniteConnection.JsonFieldParser
import logging.DebugLogger
import json.JsonField
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

class InstallResponseHandler2 constructor(
    @JvmField val logger: DebugLogger?,
    @JvmField val commandCompleteListener: CommandCompleteListener,
    @JvmField val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    background: Boolean
) : BaseCommand(background) {

    override fun onFailure(json: String?) {
        logger?.error("Installation failed for with error: $json")

        // A null json does nothing here, so no error is dispatched from this path.
        json?.let {
            val wrapper = Data.fromJson(it)
            // A missing primary constructor throws JSONException, and so does a required field
            // missing from the JSON, because the org.json getters throw.
            val error: AIDLInstallationError = AIDLInstallationError::class.primaryConstructor
                ?.call(*argsFor(AIDLInstallationError::class, JSONObject(wrapper.jsonData)))
                    ?: throw JSONException("Unable to parse json")

            // The task id comes from the outer wrapper and is set after construction.
            error.taskId = wrapper.taskId
            handleError(error, AltErrorStateDispatcher(this, error), AltNextStateDispatcher(this))
        }
    }

    fun onLaunchError(json: String?) {
        handleErrorJson(json, commandCompleteListener, callback)
    }

    override fun onStarted(json: String?) {
        logger?.info("Installation started for $json")
        startTask(json, callback)
    }

    override fun onResult(json: String?) {
        logger?.info("Launch successful for $json")
        json?.let {
            val wrapper = Data.fromJson(it)
            val response: Application = Application::class.primaryConstructor
                ?.call(*argsFor(Application::class, JSONObject(wrapper.jsonData)))
                    ?: throw JSONException("Unable to parse json")
            // A missing task id is passed on as an empty string.
            handleSuccess(
                PerformActionResponse(wrapper.taskId ?: "", response, wrapper.partnerMetadata),
                callback,
                commandCompleteListener)
        }
    }

    /** Builds the primary constructor arguments of [klass] from the matching fields of [json]. */
    private fun <T : Any> argsFor(klass: KClass<T>, json: JSONObject): Array<Any?> {
        val properties = klass.memberProperties
        // A parameter with no property of the same name gets null as its argument.
        return (klass.primaryConstructor?.parameters ?: return emptyArray())
            .map { param -> properties.firstOrNull { it.name == param.name }?.valueFor(json) }
            .toTypedArray()
    }

    /** Reads this property's value from [json], using the [JsonField] name when present. */
    private fun KProperty1<*, *>.valueFor(json: JSONObject): Any? {
        val fieldName = javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: name
        // Cases match the exact KType, so nullability matters: a String property uses getString,
        // which throws when the key is absent, while a String? property goes through
        // optStringOrNull.
        return when (returnType) {
            Boolean::class.createType() -> json.getBoolean(fieldName)
            Int::class.createType() -> json.getInt(fieldName)
            String::class.createType() -> json.getString(fieldName)
            Double::class.createType() -> json.getDouble(fieldName)
            String::class.createType(nullable = true) -> JsonFieldParser.optStringOrNull(json, fieldName)
            Int::class.createType(nullable = true) -> JsonFieldParser.optIntOrNull(json, fieldName)
            Double::class.createType(nullable = true) -> JsonFieldParser.optDoubleOrNull(json, fieldName)
            Boolean::class.createType(nullable = true) -> JsonFieldParser.optBooleanOrNull(json, fieldName)
            else -> when {
                // This branch is taken by properties whose erased class is List or a supertype of
                // List.
                returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                    val returnType = javaGetter?.genericReturnType
                    if (returnType !is ParameterizedType) return null
                    // The element class is the first type argument of the getter's generic return
                    // type, for example String for List<String>.
                    val elemType = returnType.actualTypeArguments.first() as Class<*>

                    when {
                        elemType.isAssignableFrom(String::class.java) -> JsonFieldParser.optStringList(json, fieldName)
                        // Int elements are compared against the boxed Integer class.
                        elemType.isAssignableFrom(Int::class.javaObjectType) -> JsonFieldParser.optIntList(json, fieldName)
                        else -> {
                            // A missing array yields null, and each element object is serialized
                            // again and parsed into the element class.
                            val jsonArray = json.optJSONArray(fieldName) ?: return null
                            (0 until jsonArray.length()).map {
                                JsonFieldParser.fromJson(jsonArray.getJSONObject(it).toString(), elemType.kotlin)
                            }
                        }
                    }
                }
                // Any other type is read as a nested JSON object. isNull is true for both an
                // absent key and a JSON null, and either case yields null.
                !json.isNull(fieldName) -> {
                    val jsonData = json.getJSONObject(fieldName).toString()
                    JsonFieldParser.fromJson(jsonData, returnType.jvmErasure)
                }
                else -> null
            }
        }
    }
}
