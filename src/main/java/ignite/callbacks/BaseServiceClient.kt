/*
 * Provides shared helpers for service clients. Before a request is sent, the metadata Bundle can
 * be stamped with the SDK version and checked for size and connection state, with any failure
 * reported to the callback, the logger and Logcat. Commands are handed to JsonFieldParser.execute
 * together with this client and its logger. CallbackJsonHandler turns an incoming JSON envelope
 * into an Error: it fills each primary-constructor parameter from the matching JSON field, sets
 * the envelope's taskId on the result and passes it to the callback's onError.
 */
package ignite.callbacks

import android.os.Bundle
import android.util.Log
import app.function.Action
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.ClientConfig
import remote.IgniteConnection.JsonFieldParser
import logging.DebugLogger
import json.JsonField
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * Both session and logger may be null; the logger is only ever called through a safe call.
 */
abstract class BaseServiceClient(
	val session: ClientConfig?,
	val logger: DebugLogger?
) : ServiceClient {
	/** Adds information about sdk version into passed metadata. */
	fun withSdkVersion(metadata: Bundle): Bundle {
		// The Bundle passed in is changed in place and returned, so the caller's own metadata
		// gains this entry.
		metadata.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "2.0.2")
		return metadata
	}

	/** Returns false and reports the error when the metadata has too many entries or the service is not connected. */
	fun validate(connected: Boolean, metadata: Bundle, callback: IResponseCallback<*, Error, *>? = null, taskId: String? = null, loggerDebugMessage: String = ""): Boolean {
		// The branches are checked in order, so oversized metadata wins over a lost connection: a
		// Bundle with 6 entries on a disconnected client reports "Metadata is not valid".
		val (message, error) = when {
			metadata.size() > 5 -> {
				"Metadata is not valid" to Error(
					23,
					"Metadata is not valid",
					taskId,
					metadata.getString("partnerMetadata")
				)
			}
			!connected -> {
				"Ignite Service is not connected" to Error(
					25,
					"Ignite Service is not connected",
					taskId,
					metadata.getString("partnerMetadata")
				)
			}
			else -> {
				// A pair of nulls marks valid input; only the two failing branches produce a
				// non-null message and error.
				null to null
			}
		}
		return if (message != null && error != null) {
			Log.e("[Ignite Services SDK]", message)
			callback?.onError(error)
			// The debug prefix is joined with a space, so with the default empty prefix the logged
			// text starts with a space.
			logger?.log("$loggerDebugMessage $message")
			false
		} else {
			true
		}
	}

	fun <R> execute(o: R, command: Action): R = JsonFieldParser.execute(this, o, logger, command)

	/**
	 * Implementations receive the raw payload string and may throw JSONException on malformed
	 * input.
	 */
	interface JsonHandler {
		@Throws(JSONException::class)
		fun handle(value: String)
	}

	/** Builds an [Error] from the json payload by matching constructor parameters to json fields and passes it to [callback]. */
	class CallbackJsonHandler(
		val callback: IResponseCallback<*, Error, *>?,
	) : JsonHandler {
		@Throws(JSONException::class)
		override fun handle(value: String) {
			// The envelope carries taskId and jsonData; JSONObject throws JSONException when
			// jsonData is not a valid JSON object.
			val data = Data.fromJson(value)
			val json = JSONObject(data.jsonData)
			val properties = Error::class.memberProperties
			Error::class.primaryConstructor
				?.also { constructor ->
					val result = constructor.parameters.map { parameter ->
						when (val property = properties.firstOrNull { it.name == parameter.name }) {
							null -> null
							else -> {
								// The JSON key comes from a JsonField annotation on the backing
								// field, falling back to the property name.
								val jsonFieldName = property
									.javaField
									?.annotations
									?.firstOrNull { it is JsonField }
									?.let { it as JsonField }
									?.value ?: property.name
								// Non-null types use the throwing getX readers, so a missing key
								// aborts parsing; nullable types use the opt helpers.
								when (property.returnType) {
                                    Boolean::class.createType() -> json.getBoolean(jsonFieldName)
                                    Int::class.createType() -> json.getInt(jsonFieldName)
                                    String::class.createType() -> json.getString(jsonFieldName)
                                    Double::class.createType() -> json.getDouble(jsonFieldName)
                                    String::class.createType().withNullability(true) -> JsonFieldParser.optStringOrNull(json, jsonFieldName)
                                    Int::class.createType().withNullability(true) -> JsonFieldParser.optIntOrNull(json, jsonFieldName)
                                    Double::class.createType().withNullability(true) -> JsonFieldParser.optDoubleOrNull(json, jsonFieldName)
                                    Boolean::class.createType().withNullability(true) -> JsonFieldParser.optBooleanOrNull(json, jsonFieldName)
                                    else -> when {
                                        // This branch matches property types that a List can be
                                        // assigned to, such as List itself.
                                        property.returnType.jvmErasure.java.isAssignableFrom(List::class.java) -> {
											val genericType = property.javaGetter?.genericReturnType
											if (genericType is ParameterizedType) {
												// The element type is the first generic argument of
												// the getter's return type.
												val list = genericType.actualTypeArguments.first() as Class<*>

												when {
													list.isAssignableFrom(String::class.java) -> JsonFieldParser.optStringList(json, jsonFieldName)
													list.isAssignableFrom(Int::class.javaObjectType) -> JsonFieldParser.optIntList(json, jsonFieldName)
													else -> {
														// Other element types are read one JSON object per
														// array item; if the key has no array, the value is
														// null.
														val result = ArrayList<Any?>()
														val array = json.optJSONArray(jsonFieldName)
														if (array != null) {
															for (i in 0 until array.length()) {
																val obj: JSONObject = array.getJSONObject(i)
																result += JsonFieldParser.fromJson(obj.toString(), list.kotlin)
															}
															result
														} else {
															null
														}
													}
												}
											} else {
												null
											}
										}
                                        // isNull is true for both missing keys and JSON null, and
                                        // in either case the value is null.
                                        !json.isNull(jsonFieldName) -> {
                                            JsonFieldParser.fromJson(json.getJSONObject(jsonFieldName).toString(), property.returnType.jvmErasure)
                                        }
                                        else -> null
                                    }
                                }
							}
						}
					}.toTypedArray()
					// Values are spread in parameter order. The envelope's taskId then overwrites
					// the parsed one before the callback runs.
					constructor.call(*result).also {
						it.taskId = data.taskId
						callback?.onError(it)
					}
				} ?: throw JSONException("Unable to parse json")
		}
	}
}
