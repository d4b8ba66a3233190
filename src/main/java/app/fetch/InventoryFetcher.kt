/*
 * Handles command callbacks for the inventory request and reports to the response callback and
 * completion listener. onResult unwraps the Data envelope and builds an ApplicationPackageListData
 * by reflection from its jsonData. It reduces the packages to their package names and hands them
 * to handleSuccess as an AppsPackagesResponse, together with the envelope's task id and partner
 * metadata. The other three callbacks log and forward the raw string to handleErrorJson, startTask
 * or scheduleTask.
 */
package app.fetch

import json.JsonField
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command.CommandCompleteListener
import logging.DebugLogger
import org.json.JSONException
import org.json.JSONObject
import util.json.optBooleanOrNull
import util.json.optDoubleOrNull
import util.json.optIntList
import util.json.optIntOrNull
import util.json.optStringList
import util.json.optStringOrNull
import util.json.parseJsonObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

class InventoryFetcher(
    private val logger: DebugLogger?,
    private val completeListener: CommandCompleteListener,
    private val responseCallback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
    runAsync: Boolean
) : BaseCommand(runAsync) {

    /**
     * Failures are logged at debug level. The reason, which may be null, goes to handleErrorJson
     * with the listener and callback.
     */
    override fun onFailure(reason: String?) {
        logger?.debug("Get inventory error $reason")
        handleErrorJson(reason, completeListener, responseCallback)
    }

    override fun onResult(response: String?) {
        logger?.debug("Get inventory succeeded $response")
        // Nothing is reported when the response is null. Parsing exceptions are not caught and
        // propagate out of onResult.
        response?.let {
            val data = Data.fromJson(it)
            val json = JSONObject(data.jsonData)
            // Reads a JSON value for each primary constructor parameter from the property of the same name
            val memberProperties = ApplicationPackageListData::class.memberProperties
            val params = ApplicationPackageListData::class.primaryConstructor?.parameters?.map { parameter ->
                val property = memberProperties.find { candidate -> candidate.name == parameter.name }
                if (property == null) {
                    null
                } else {
                    // A property whose backing field carries a JsonField annotation is read from
                    // that annotation's key. Without the annotation, a property named packages is
                    // read from the key packages.
                    val name = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                        ?: property.name
                    when (property.returnType) {
                        // Non-nullable scalars use org.json getters, which throw JSONException on
                        // a missing key or an unconvertible value. The nullable variants below use
                        // the opt helpers instead.
                        Boolean::class.createType() -> json.getBoolean(name)
                        Int::class.createType() -> json.getInt(name)
                        String::class.createType() -> json.getString(name)
                        Double::class.createType() -> json.getDouble(name)
                        String::class.createType().withNullability(true) -> json.optStringOrNull(name)
                        Int::class.createType().withNullability(true) -> json.optIntOrNull(name)
                        Double::class.createType().withNullability(true) -> json.optDoubleOrNull(name)
                        Boolean::class.createType().withNullability(true) -> json.optBooleanOrNull(name)
                        else -> when {
                            property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    // For this cast to succeed, the first type argument of the
                                    // getter's Java return type must be a plain Class.
                                    val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                    when {
                                        itemClass.isAssignableFrom(String::class.java) -> json.optStringList(name)
                                        // Int is compared through its boxed class, because a List
                                        // element type in the Java signature is Integer, not the
                                        // primitive int.
                                        itemClass.isAssignableFrom(Int::class.javaObjectType) -> json.optIntList(name)
                                        else -> json.optJSONArray(name)?.let { array ->
                                            val list = ArrayList<Any?>()
                                            for (i in 0 until array.length()) {
                                                list.add(parseJsonObject(array.getJSONObject(i).toString(), itemClass.kotlin))
                                            }
                                            list
                                        }
                                    }
                                } else {
                                    null
                                }
                            }
                            // A property that is neither a list nor a scalar reads a nested JSON
                            // object and parses it into the property's erased class. An absent or
                            // null key leaves the property null.
                            !json.isNull(name) -> parseJsonObject(
                                json.getJSONObject(name).toString(),
                                property.returnType.jvmErasure
                            )
                            else -> null
                        }
                    }
                }
            }?.toTypedArray()
            // A missing primary constructor gives null here, and a JSONException is thrown.
            // Otherwise the result is cast to ApplicationPackageListData.
            val payload = (ApplicationPackageListData::class.primaryConstructor?.call(*(params ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")) as ApplicationPackageListData
             // Only package names are kept, copied into a new ArrayList. A null taskId is replaced
             // by an empty string, and the partner metadata comes from the envelope rather than
             // from jsonData.
             handleSuccess(
                response = AppsPackagesResponse(ArrayList(payload.packages.map { pi -> pi.packageName }), data.taskId?: "", data.partnerMetadata),
                callback = responseCallback,
                commandCompleteListener = completeListener
            )
        }
    }

    /**
     * The start response is forwarded unchanged to startTask, and the completion listener is not
     * passed.
     */
    override fun onStarted(response: String?) {
        logger?.debug("Get inventory started $response")
        startTask(response, responseCallback)
    }

    /**
     * The scheduled response is logged and forwarded unchanged to scheduleTask with the callback.
     */
    override fun onScheduled(response: String?) {
        logger?.debug("Get inventory scheduled $response")
        scheduleTask(response, responseCallback)
    }
}
