/*
 * Receives install command callbacks as JSON strings, unwraps each into a Data envelope, and
 * builds the result, progress or error model from its inner jsonData by reflection. parseJson
 * matches primary-constructor parameters to same-named properties, jsonValue picks a JSONObject
 * getter from each property's declared type, and listValue reads list properties by element type.
 * Results go to handleSuccess with the shared responseCallback and commandCompleteListener, errors
 * go to handleError with state dispatchers, and progress is posted through
 * JsonFieldParser.dispatch. Started and scheduled payloads are passed on unparsed.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command.CommandCompleteListener
import remote.IgniteConnection.JsonFieldParser
import logging.DebugLogger
import json.JsonField
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject

class InstallResponseHandler(
	val logger: DebugLogger?,
	val commandCompleteListener: CommandCompleteListener,
	val responseCallback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
	canHandleErrors: Boolean,
) : BaseCommand(canHandleErrors) {
	override fun onFailure(json: String?) {
		logger?.error("Installation failed for with error: $json")
		// A null payload is only logged, and no error is dispatched.
		json?.let {
			// Get the metadata.
			val data = Data.fromJson(it)
			// Parse the error and set the metadata.
			val error = parseJson(JSONObject(data.jsonData), AIDLInstallationError::class)
			// The task id lives in the outer envelope, not in the parsed error JSON, so it is set
			// on the error before dispatch.
			error.taskId = data.taskId
			handleError(error, ErrorStateDispatcher(this, error), NextStateDispatcher(this))
		}
	}

	override fun onResult(json: String?) {
		logger?.info("Installation successful for $json")
		json?.let {
			// Get the metadata.
			val data = Data.fromJson(it)
			// Parse the success model.
			val success = parseJson(JSONObject(data.jsonData), Application::class)
			// A missing task id becomes an empty string in the response.
			handleSuccess(response = InstallationResponse(data.taskId ?: "", success, data.partnerMetadata), callback = responseCallback, commandCompleteListener = commandCompleteListener)
		}
	}

	override fun onProgress(json: String?) {
		logger?.info("data=$json")
		json?.let {
			// Get the metadata.
			val data = Data.fromJson(it)
			// Parse the progress object.
			val progress = parseJson(JSONObject(data.jsonData), InstallationProgressData::class)
			JsonFieldParser.dispatch { // Let the app know the installation progress.
				responseCallback?.onProgress(
					InstallationProgress(
						data.taskId ?: "",
						progress.progress.value,
						progress.progress.action,
						data.partnerMetadata,
						progress.application,
					),
				)
			}
		}
	}

	override fun onStarted(json: String?) {
		logger?.info("Installation started for $json")
		startTask(json, responseCallback)
	}

	override fun onScheduled(json: String?) {
		logger?.info("Installation scheduled")
		scheduleTask(json, responseCallback)
	}

	private fun <T : Any> parseJson(
		jsonObject: JSONObject,
		kClass: KClass<T>,
	): T {
		// A class without a primary constructor cannot be built and is reported as a
		// JSONException.
		val constructor = kClass.primaryConstructor ?: throw JSONException("Unable to parse json")
		val members = kClass.memberProperties
		val args =
			constructor.parameters.map {
				// A parameter with no same-named member property gets null, so such a parameter
				// must be nullable, or constructor.call fails; default values are never used
				// because every argument is passed.
				jsonValue(jsonObject, members.firstOrNull { m -> it.name == m.name } ?: return@map null)
			}
		return constructor.call(*args.toTypedArray())
	}

	private fun jsonValue(
		jsonObject: JSONObject,
		property: KProperty1<*, *>,
	): Any? {
		// The JSON key is the JsonField annotation value on the backing field, falling back to the
		// property name.
		val jsonField = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
		val type = property.returnType
		return when {
			// Types are matched exactly, so non-null Boolean, Int, String and Double use the
			// throwing getters and fail on a missing key, while their nullable forms use the opt
			// helpers.
			type == Boolean::class.createType() -> jsonObject.getBoolean(jsonField)
			type == Int::class.createType() -> jsonObject.getInt(jsonField)
			type == String::class.createType() -> jsonObject.getString(jsonField)
			type == Double::class.createType() -> jsonObject.getDouble(jsonField)
			type == String::class.createType().withNullability(true) -> JsonFieldParser.optStringOrNull(jsonObject, jsonField)
			type == Int::class.createType().withNullability(true) -> JsonFieldParser.optIntOrNull(jsonObject, jsonField)
			type == Double::class.createType().withNullability(true) -> JsonFieldParser.optDoubleOrNull(jsonObject, jsonField)
			type == Boolean::class.createType().withNullability(true) -> JsonFieldParser.optBooleanOrNull(jsonObject, jsonField)
			// This asks whether the erased type is a supertype of List, so List, Collection or
			// Iterable properties match but an ArrayList property does not.
			type.jvmErasure.java.isAssignableFrom(List::class.java) -> listValue(jsonObject, jsonField, property)
			// Any other type is parsed from a nested object; a missing or JSON-null key yields
			// null.
			!jsonObject.isNull(jsonField) -> JsonFieldParser.fromJson(jsonObject.getJSONObject(jsonField).toString(), type.jvmErasure)
			else -> null
		}
	}

	private fun listValue(
		jsonObject: JSONObject,
		jsonField: String,
		property: KProperty1<*, *>,
	): Any? {
		// The first type argument of the getter's generic return type is taken as the element
		// class; no getter or no type arguments gives null.
		val returnType = (property.javaGetter?.genericReturnType as? ParameterizedType)?.actualTypeArguments?.first() as Class<*>?
		return when {
			returnType == null -> null
			returnType.isAssignableFrom(String::class.java) -> JsonFieldParser.optStringList(jsonObject, jsonField)
			// Generic elements are boxed, so Int is compared as java.lang.Integer.
			returnType.isAssignableFrom(Int::class.javaObjectType) -> JsonFieldParser.optIntList(jsonObject, jsonField)
			else -> {
				val result = mutableListOf<Any>()
				// A missing array yields null, and each element must be a JSON object or
				// getJSONObject throws.
				val jsonArray = jsonObject.optJSONArray(jsonField) ?: return null
				for (i in 0 until jsonArray.length()) {
					result.add(JsonFieldParser.fromJson(jsonArray.getJSONObject(i).toString(), returnType.kotlin))
				}
				result
			}
		}
	}
}
