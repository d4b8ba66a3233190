/*
 * Wraps a ClientConfig binder proxy in its own stub and forwards each call only while the remote
 * binder still answers a ping. Every call that carries a bundle first writes the host package name
 * into it. When the ping fails, invokeService either logs (no callback) or builds a JSON failure
 * from an Error and passes it to the callback's onFailure, then returns null. version() turns that
 * null into a fixed message.
 */
package remote

import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.AuthCallback
import ignite.ClientConfig
import ignite.ResultCallback
import remote.IgniteConnection.JsonFieldParser
import json.JsonField
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * Being a Stub itself, this wrapper can be handed out as a binder while all real work goes to the
 * wrapped service.
 */
class SafeIgniteService(private val service: ClientConfig) : ClientConfig.Stub() {

    /**
     * No callback is passed, so when the binder is dead this call is only logged.
     */
    override fun reportError(code: Int, message: String?) {
        invokeService {
            service.reportError(code, message)
        }
    }

    override fun authorize(clientId: String?, secret: String, metadata: Bundle, callback: AuthCallback?) {
        invokeService {
            service.authorize(clientId, secret, metadata, callback)
        }
    }

    override fun sendBundle(bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            // This writes into the caller's own bundle; a null bundle gets nothing added but is
            // still forwarded as null.
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.sendBundle(bundle, header, resultCallback)
        }
    }

    override fun dispatchBundle(bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.dispatchBundle(bundle, header, resultCallback)
        }
    }

    override fun sendBundleFor(toAppName: String?, bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.sendBundleFor(toAppName, bundle, header, resultCallback)
        }
    }

    override fun dispatchBundleFor(toAppName: String?, bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.dispatchBundleFor(toAppName, bundle, header, resultCallback)
        }
    }

    override fun sendRequest(api: String?, bundle: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.sendRequest(api, bundle, resultCallback)
        }
    }

    override fun dispatchRequest(api: String?, bundle: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.dispatchRequest(api, bundle, resultCallback)
        }
    }

    override fun sendAction(api: String?, actionName: String?, bundle: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.sendAction(api, actionName, bundle, resultCallback)
        }
    }

    override fun dispatchAction(api: String?, actionType: String, bundle: Bundle?, resultCallback: ResultCallback?) {
        invokeService(resultCallback) {
            bundle?.putString("hostContextPackageName", InstallSession.hostContextPackageName)
            service.dispatchAction(api, actionType, bundle, resultCallback)
        }
    }

    override fun version(): String {
        // A null here means the ping failed, so the fixed text is returned instead.
        return invokeService { service.version() } ?: "Remote Service not connected"
    }

    /**
     * Returns action's result when pingBinder succeeds, otherwise null. Exceptions thrown by
     * action are not caught here and reach the caller.
     */
    fun <R> invokeService(resultCallback: ResultCallback? = null,
                          action: () -> R ): R? {

        // Liveness is checked on every call, so a service that died after construction is caught
        // here.
        if (service.asBinder().pingBinder()) {
            return action()
        }

        if (resultCallback == null)  {//Fire and forget
            Log.e(TAG, "Remote Service not connected")
        } else { // Call requires response
            // Disconnection is reported with code 25.
            val error = Error(25, "Ignite Service is not connected", null, null)

            // Serialize the error's properties to JSON, using @JsonField names where present
            val errorJson = JSONObject()
            Error::class.declaredMemberProperties
                .forEach { kProperty1 ->
                    val value = kProperty1.call(error)
                    // The annotation is looked up on the backing Java field. Properties without
                    // one, or without the annotation, fall back to the Kotlin property name.
                    val jsonField = kProperty1.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                    val jsonKey = jsonField?.value ?: kProperty1.name
                    when (val type = kProperty1.returnType) {
                        // Plain and nullable Int, String, Boolean and Double values go into the
                        // JSON unchanged. A null value given to JSONObject.put removes the key
                        // rather than storing null.
                        Int::class.createType(),
                        String::class.createType(),
                        Boolean::class.createType(),
                        Double::class.createType(),
                        Int::class.createType().withNullability(true),
                        String::class.createType().withNullability(true),
                        Boolean::class.createType().withNullability(true),
                        Double::class.createType().withNullability(true) -> {
                            errorJson.put(jsonKey, value)
                        }
                        else -> {
                            // This matches when the erased type is List or one of its supertypes.
                            // If the getter's generic type is not parameterized, the property is
                            // skipped.
                            if (type.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                val field = (kProperty1.javaGetter?.genericReturnType as? ParameterizedType)
                                    ?: return@forEach

                                with ((field.actualTypeArguments.first() as Class<*>)) {
                                    // Both branches store the list object itself under jsonKey.
                                    // The element type only decides whether value is cast first.
                                    if (isAssignableFrom(String::class.java) || isAssignableFrom(Int::class.java)) {
                                        errorJson.put(jsonKey, value)
                                    } else {
                                        value as List<*>
                                        errorJson.put(jsonKey, value)
                                    }
                                }
                            } else {
                                // Other types keep their key as JSONObject.NULL when null;
                                // otherwise JsonFieldParser converts them using the erased class.
                                errorJson.put(jsonKey, if (value == null) JSONObject.NULL else JsonFieldParser.toJson(value, type.jvmErasure))
                            }
                        }
                    }
                }

            // The failure payload nests the error object under a data key, for example {"data":
            // {...}}.
            resultCallback.onFailure("{\"data\": ${errorJson}}")
        }
        // Both disconnected paths, with or without a callback, end here with null.
        return null
    }

    companion object {
        private const val TAG = "[IgniteServiceAPISafe]"
    }
}
