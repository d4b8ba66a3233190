/*
 * Turns command callbacks for the get-applications request into calls on the response callback and
 * completion listener. onResult unwraps the Data envelope and builds an ApplicationListData by
 * reflection from the JSON in its jsonData. It then hands an AppListResponse, carrying the
 * applications list and the envelope's partner metadata, to handleSuccess. onFailure, onStarted
 * and onScheduled log and pass the raw string to handleErrorJson, startTask or scheduleTask.
 */
package app.fetch

import json.JsonField
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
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

class AppListFetcher(
    private val logger: DebugLogger?,
    private val completeListener: CommandCompleteListener,
    private val responseCallback: IResponseCallback<AppListResponse, Error, Progress>?,
    runAsync: Boolean
) : BaseCommand(runAsync) {

    override fun onFailure(reason: String?) {
        logger?.error("Get Applications failed for with error: $reason")
        handleErrorJson(reason, completeListener, responseCallback)
    }

    /**
     * A null response is ignored, so neither handleSuccess nor an error path runs. Exceptions from
     * Data.fromJson, JSONObject or the getters below are not caught here and reach the caller of
     * onResult.
     */
    override fun onResult(response: String?) {
        logger?.debug("Get applications success $response")
        response?.let { data ->
            val commandData = Data.fromJson(data)
            val json = JSONObject(commandData.jsonData)
            val partnerMetadata = commandData.partnerMetadata
            // Reads a JSON value for each primary constructor parameter from the property of the same name
            val memberProperties = ApplicationListData::class.memberProperties
            val params = ApplicationListData::class.primaryConstructor?.parameters?.map { parameter ->
                val property = memberProperties.find { candidate -> candidate.name == parameter.name }
                // A parameter with no property of the same name gets a null argument, and the
                // constructor call below receives null in that position.
                if (property == null) {
                    null
                } else {
                    // The key is the value of a JsonField annotation on the property's backing
                    // Java field, or else the property name. For example, a property named
                    // applications with no such annotation is read from the key applications.
                    val name = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                        ?: property.name
                    // Types are matched by KType equality, so nullability counts: Int selects
                    // getInt while Int? selects optIntOrNull. List and class types fall through to
                    // the else branch.
                    when (property.returnType) {
                        Boolean::class.createType() -> json.getBoolean(name)
                        Int::class.createType() -> json.getInt(name)
                        String::class.createType() -> json.getString(name)
                        Double::class.createType() -> json.getDouble(name)
                        String::class.createType().withNullability(true) -> json.optStringOrNull(name)
                        Int::class.createType().withNullability(true) -> json.optIntOrNull(name)
                        Double::class.createType().withNullability(true) -> json.optDoubleOrNull(name)
                        Boolean::class.createType().withNullability(true) -> json.optBooleanOrNull(name)
                        else -> when {
                            // Taken when the property's erased class is List or a supertype of it.
                            // A property declared as ArrayList does not match and goes to the
                            // nested-object branch.
                            property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                    when {
                                        itemClass.isAssignableFrom(String::class.java) -> json.optStringList(name)
                                        itemClass.isAssignableFrom(Int::class.javaObjectType) -> json.optIntList(name)
                                        else -> json.optJSONArray(name)?.let { array ->
                                            val list = ArrayList<Any?>()
                                            // Every element must be a JSON object, because
                                            // getJSONObject throws otherwise. A missing or
                                            // non-array key gives null for the whole list.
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
                            // isNull is true for an absent key or a JSON null, and both give null.
                            // Any other value must be a JSON object, which is turned back into
                            // text and parsed into the property's class.
                            !json.isNull(name) -> parseJsonObject(
                                json.getJSONObject(name).toString(),
                                property.returnType.jvmErasure
                            )
                            else -> null
                        }
                    }
                }
            }?.toTypedArray()
            // Arguments arrive in parameter order because map keeps that order. Without a primary
            // constructor the result is null and a JSONException is thrown.
            val payload = (ApplicationListData::class.primaryConstructor?.call(*(params ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")) as ApplicationListData
            val response  = AppListResponse(payload.applications)
            response.setPartnerMetaData(partnerMetadata)
            handleSuccess(
                response = response,
                callback = responseCallback,
                commandCompleteListener = completeListener
            )
        }
    }


    override fun onStarted(response: String?) {
        logger?.debug("Get applications start $response")
        startTask(response, responseCallback)
    }

    /**
     * Unlike the other log lines, this one omits the response, which is still passed unchanged to
     * scheduleTask.
     */
    override fun onScheduled(response: String?) {
        logger?.debug("Get applications scheduled")
        scheduleTask(response, responseCallback)
    }
}
