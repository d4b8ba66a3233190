/*
 * Finds the installed service that answers ACTION_REMOTE_SERVICE, binds to it, and wraps its
 * binder in SafeIgniteService. An IgniteSessionConnection then authenticates, with this object as
 * its ConnectionCallback, so onConnected and onError set isConnected and report to the caller's
 * IConnectionCallback. Install and task-info calls go to their own handlers. Every other call goes
 * through request, which validates the call, stamps the metadata and builds the step chain. The
 * companion holds shared helpers: exception-catching execution, posting to Dispatcher, null-aware
 * JSONObject readers, and a reflective mapper between JSON and model classes keyed by JsonField or
 * the property name.
 */
package remote

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import app.fetch.Feature
import app.function.Action
import app.ignite.task.BaseTaskInfoCall
import app.ignite.task.IgniteTaskInfoCall
import app.install.BaseInstaller
import app.install.InstallHandler
import app.install.chain.ChainBuilder
import app.install.chain.InstallChain
import app.install.chain.ReAuthStep
import app.install.chain.RequestStep
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import command.Command.CommandCompleteListener
import ignite.ClientConfig
import ignite.callbacks.BaseServiceClient
import ignite.callbacks.ServiceClient
import json.JsonField
import logging.DebugLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import session.ConnectionBase
import session.IgniteSessionConnection
import threading.Dispatcher
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * The app's connection to the Ignite service: binds it, authorises the client, and sends each
 * request as a chain that re-authorises once when the session has expired.
 */
class IgniteConnection(
    private val context: Context,
    private val clientId: String?,
    private val clientSecret: String,
    private val logger: DebugLogger?
) : ConnectionBase.ConnectionCallback {
    /**
     * Becomes true only in onConnected, which the session calls back. A bound binder alone leaves
     * it false. request hands the flag to validate.
     */
    var isConnected = false
        private set

    /** The service's auto-update setting, as the session and the last confirmed change give it. */
    var autoUpdateEnabled: Boolean? = null
        private set

    /**
     * The callback from the latest connect. disconnect reports to the callback it is given, not to
     * this one.
     */
    private var callback: IConnectionCallback? = null
    private var service: ClientConfig? = null
    private var session: IgniteSessionConnection? = null
    /**
     * Records whether bindService succeeded, so that unbindService, which throws for a connection
     * that is not bound, is only called for a live binding.
     */
    private var bound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // asInterface returns null for a binder that has no local ClientConfig interface, such
            // as one from another process. Nothing is set up then, and no callback fires.
            val remote = SafeIgniteService(ClientConfig.Stub.asInterface(binder) ?: return)
            service = remote
            // The session holds the context and this connection weakly, and it starts
            // authenticating at once with this object as its ConnectionCallback.
            session = IgniteSessionConnection(
                logger, remote, WeakReference(context), WeakReference(this@IgniteConnection), clientId, clientSecret
            ).also { it.authenticate(ConnectionBase.AuthenticateObject) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The system calls this when the service's process goes away. Clearing service and
            // session means later calls see no service.
            isConnected = false
            service = null
            session = null
            callback?.onDisconnected("Ignite Service disconnected")
        }
    }

    fun connect(callback: IConnectionCallback) {
        this.callback = callback
        val intent = Intent(ACTION_REMOTE_SERVICE)
        // Only the first matching service is used. With several providers, PackageManager's order
        // decides which one.
        val host = context.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo
        if (host == null) {
            callback.onDisconnected("Ignite Service is not installed")
            return
        }
        // bindService needs an explicit component, so the resolved package and class name are set
        // on the intent.
        intent.setClassName(host.packageName, host.name)
        // On false, serviceConnection is never called, so the failure is reported here. The stored
        // callback stays set.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            callback.onDisconnected("Unable to bind Ignite Service")
        }
    }

    fun disconnect(callback: IConnectionCallback?) {
        if (bound) {
            context.unbindService(serviceConnection)
            bound = false
        }
        isConnected = false
        service = null
        session = null
        // State is cleared even when nothing was bound. The callback passed here, which may differ
        // from the one stored by connect, gets a null reason.
        callback?.onDisconnected(null)
    }

    override fun onConnected() {
        isConnected = true
        // Takes the session's setting, or null when there is no session or session data. A later
        // confirmed setAutoUpdateEnabled replaces it.
        autoUpdateEnabled = session?.session2?.autoUpdateEnabled
        callback?.onConnected()
    }

    /**
     * Marks the connection down but keeps the binding and the service. Only disconnect unbinds.
     */
    override fun onError(error: Error) {
        isConnected = false
        callback?.onDisconnected(error.message)
    }

    /**
     * Null before the service connects and after a disconnect.
     */
    fun version(): String? = service?.version()

    fun install(
        data: List<String>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle,
        action: Bundle = Bundle()
    ) {
        // Installs skip request and its chain. InstallHandler gets the current service and
        // session, and either may be null.
        InstallHandler(service, logger, session).onInstall(BaseInstaller.Params(callback, metadata, action, context, data))
    }

    fun getTaskInfo(taskId: String, metadata: Bundle, callback: IResponseCallback<TaskInfoResponse, Error, Progress>?) {
        IgniteTaskInfoCall(service, logger, session).getTaskInfo(BaseTaskInfoCall.Params(taskId, callback, metadata))
    }

    /**
     * No callback is given, so a cancel's outcome reaches no caller. The task id travels as the
     * request data.
     */
    fun cancelTask(taskId: String, metadata: Bundle) =
        request("cancelTask", taskId, metadata, Bundle(), null) { listener, first -> Feature.CancelRequest(listener, first) }

    fun getInventory(callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?, metadata: Bundle, action: Bundle) =
        request("getInventory", null, metadata, action, callback) { listener, first ->
            Feature.InventoryRequest(listener, callback, first)
        }

    fun performAction(packageName: String, actionType: String, metadata: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>?) {
        val action = Bundle()
        // The action type travels in the action Bundle. The package name is the request data.
        action.putString("actionType", actionType)
        request("performAction", packageName, metadata, action, callback) { listener, first ->
            Feature.InstallResultRequest(listener, callback, first)
        }
    }

    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?, metadata: Bundle = Bundle(), action: Bundle = Bundle()) =
        request("getApplications", null, metadata, action, callback) { listener, first ->
            Feature.AppListRequest(listener, callback, first)
        }

    fun getApplicationDetails(data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?, metadata: Bundle = Bundle(), action: Bundle = Bundle()) =
        request("getApplicationDetails", data, metadata, action, callback) { listener, first ->
            Feature.AppDetailsRequest(listener, callback, first)
        }

    fun setAutoUpdateEnabled(enabled: Boolean, userConsent: Boolean, callback: IResponseCallback<Response, Error, Progress>?, metadata: Bundle) {
        val action = Bundle()
        action.putBoolean("enabled", enabled)
        action.putBoolean("userConsent", userConsent)
        // The setting is kept once the service confirms it.
        val confirmed = object : IResponseCallback<Response, Error, Progress> {
            override fun onSuccess(response: Response) {
                // Stored before forwarding, so the caller's onSuccess already sees the new value.
                // Errors leave the old value.
                autoUpdateEnabled = enabled
                callback?.onSuccess(response)
            }
            override fun onError(error: Error) { callback?.onError(error) }
            override fun onProgress(progress: Progress) { callback?.onProgress(progress) }
            override fun onScheduled(taskInfo: TaskInfo) { callback?.onScheduled(taskInfo) }
            override fun onStart(taskInfo: TaskInfo) { callback?.onStart(taskInfo) }
        }
        // This feature ignores the first-call flag and receives the wrapper instead of the
        // caller's callback, so every reply passes through confirmed.
        request("setAutoUpdateEnabled", null, metadata, action, confirmed) { listener, _ ->
            Feature.UpdateRequest(listener, confirmed)
        }
    }

    /**
     * Sends one request: the call, then on an expired session a re-authorisation and the call
     * once more. The feature makes the command that reads the replies; its flag is true for the
     * first call, which leaves an expired session to the chain.
     */
    private fun request(
        api: String,
        data: String?,
        metadata: Bundle,
        action: Bundle,
        callback: IResponseCallback<*, Error, *>?,
        feature: (CommandCompleteListener, Boolean) -> Feature
    ) {
        // An anonymous BaseServiceClient over the current service and logger supplies the
        // validation and metadata helpers.
        val client = object : BaseServiceClient(service, logger) {}
        // A false from validate ends the call before any chain is built.
        if (!client.validate(isConnected, metadata, callback, null, "$api():")) return
        // Both request steps send the same stamped metadata.
        val requestMetadata = client.withSdkVersion(metadata)
        // Each step captures service and session as they are now, so a disconnect while the chain
        // runs does not change what the steps hold. The re-authorisation reports its failures
        // through CallbackJsonHandler to the caller's callback.
        ChainBuilder()
            .then(
                InstallChain(service, logger)
                    .then(RequestStep(service, logger, session, api, data, requestMetadata, action) { feature(it, true) })
                    .then(ReAuthStep(session, ReAuthStep.ReAuthStepParams(BaseServiceClient.CallbackJsonHandler(callback))))
                    .then(RequestStep(service, logger, session, api, data, requestMetadata, action) { feature(it, false) })
            )
            .execute()
    }

    /** The SDK's JSON reading and writing, by reflection over the models' primary constructors. */
    companion object JsonFieldParser {
        /**
         * Intent action that connect uses to find the service through PackageManager.
         */
        const val ACTION_REMOTE_SERVICE = "com.welsavel.ignite.cl.IgniteRemoteService"

        /**
         * Returns o whether or not command throws. A failure is logged to Logcat and, when
         * present, to the debug logger, and the caller gets the value it passed in.
         */
        fun <R> execute(client: ServiceClient, o: R, logger: DebugLogger?, command: Action): R {
            try {
                command()
            } catch (e: Exception) {
                Log.e("[Ignite Services SDK]", "${client.javaClass.simpleName} failed", e)
                logger?.error("${client.javaClass.simpleName} failed: $e")
            }
            return o
        }

        fun dispatch(action: () -> Unit) = Dispatcher.post(action)

        /**
         * The catch runs inside the posted block, so an exception from a callback is logged and
         * stops there.
         */
        fun runSafely(action: () -> Unit) = dispatch {
            try {
                action()
            } catch (e: Exception) {
                Log.e("[Ignite Services SDK]", "callback failed", e)
            }
        }

        /**
         * isNull is true for both a missing key and an explicit null, so {} and {"a":null} both
         * give null for "a". Otherwise the opt readers coerce: "5" reads as 5 from optIntOrNull,
         * and a value that cannot be coerced gives 0.
         */
        fun optStringOrNull(json: JSONObject, name: String): String? = if (json.isNull(name)) null else json.optString(name)
        fun optIntOrNull(json: JSONObject, name: String): Int? = if (json.isNull(name)) null else json.optInt(name)
        fun optDoubleOrNull(json: JSONObject, name: String): Double? = if (json.isNull(name)) null else json.optDouble(name)
        fun optBooleanOrNull(json: JSONObject, name: String): Boolean? = if (json.isNull(name)) null else json.optBoolean(name)

        /**
         * A missing key or a non-array value gives null, not an empty list.
         */
        fun optStringList(json: JSONObject, name: String): List<String>? =
            json.optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getString(it) } }

        /**
         * getInt throws JSONException for an element that cannot be read as an int.
         */
        fun optIntList(json: JSONObject, name: String): List<Int>? =
            json.optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getInt(it) } }

        /** Builds [kClass] from a JSON object: each constructor parameter from the key of its property. */
        fun fromJson(json: String, kClass: KClass<*>): Any {
            // Malformed text throws JSONException here.
            val jsonObject = JSONObject(json)
            val constructor = kClass.primaryConstructor ?: throw JSONException("Unable to parse json")
            val properties = kClass.memberProperties
            // A parameter with no property of the same name gets null. call receives every
            // parameter, so default values never apply, and a null for a non-null parameter makes
            // the call throw.
            val args = constructor.parameters.map { parameter ->
                properties.firstOrNull { it.name == parameter.name }?.let { readValue(jsonObject, it) }
            }
            return constructor.call(*args.toTypedArray())
        }

        private fun readValue(json: JSONObject, property: KProperty1<*, *>): Any? {
            val key = jsonKey(property)
            val type = property.returnType
            val kClass = type.jvmErasure
            return when {
                // For a nullable type, a missing key or null gives null. For a non-nullable type,
                // a missing key makes get throw and an explicit null yields JSONObject.NULL.
                json.isNull(key) -> if (type.isMarkedNullable) null else json.get(key)
                kClass == String::class -> json.getString(key)
                kClass == Int::class -> json.getInt(key)
                kClass == Double::class -> json.getDouble(key)
                kClass == Boolean::class -> json.getBoolean(key)
                // Matches when the property's class is List or one of its supertypes.
                kClass.java.isAssignableFrom(List::class.java) -> {
                    // The element type comes from the getter's generic signature. When that
                    // argument is not a plain class, for example in List<List<Int>>, the property
                    // reads as null.
                    val itemClass = (property.javaGetter?.genericReturnType as? ParameterizedType)
                        ?.actualTypeArguments?.first() as? Class<*> ?: return null
                    val array = json.getJSONArray(key)
                    (0 until array.length()).map {
                        when (itemClass) {
                            String::class.java -> array.getString(it)
                            // Int elements show up as the boxed Integer that a generic argument
                            // carries. Any element type other than String or Int is parsed as a
                            // nested object.
                            Int::class.javaObjectType -> array.getInt(it)
                            else -> fromJson(array.getJSONObject(it).toString(), itemClass.kotlin)
                        }
                    }
                }
                else -> fromJson(json.getJSONObject(key).toString(), kClass)
            }
        }

        /** Writes the properties declared in [kClass] into a JSON object. */
        fun toJson(value: Any, kClass: KClass<*>): JSONObject {
            val jsonObject = JSONObject()
            // Only properties declared in this class are written, so inherited ones are left out,
            // while fromJson reads inherited ones too.
            kClass.declaredMemberProperties.forEach { property ->
                @Suppress("UNCHECKED_CAST")
                jsonObject.put(jsonKey(property), toJsonValue((property as KProperty1<Any, *>).get(value)))
            }
            return jsonObject
        }

        /**
         * JSONObject.put with a null value removes the key, so a null property is absent from the
         * output. Inside lists, null becomes JSONObject.NULL so positions are kept.
         */
        private fun toJsonValue(value: Any?): Any? = when (value) {
            null, is String, is Number, is Boolean -> value
            is List<*> -> JSONArray(value.map { toJsonValue(it) ?: JSONObject.NULL })
            else -> toJson(value, value::class)
        }

        private fun jsonKey(property: KProperty1<*, *>) =
            property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
    }
}
