/*
 * Implements the IIgniteService client API over one IgniteConnection, which receives almost every
 * call with its arguments unchanged. version() is the only method that reads a response itself. It
 * builds a Version from the connection's JSON by matching Version's primary-constructor parameters
 * to its properties. If that fails, it reads the same JSON as an Error and throws it as
 * IgniteServiceSdkException. Each install overload first flattens a RequestConfig into a JSON
 * object by reflecting over its declared properties, stores that text under the "requestConfig"
 * key of a metadata Bundle, and then passes the package data to connection.install.
 */
package ignite

import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.internal.models.Data
import remote.IgniteConnection
import remote.IgniteConnection.JsonFieldParser
import json.JsonField
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONException
import org.json.JSONObject

/**
 * The connection is the only state the class holds. As a JVM field, Java callers read it directly
 * rather than through a getter.
 */
class IgniteServiceImpl(@JvmField val connection: IgniteConnection) : IIgniteService {
    /**
     * Gives the same answer as isConnected but also logs an error when disconnected. version()
     * uses it as a guard, so a disconnected service yields null and the connection is not asked
     * for a version.
     */
    fun checkConnected(): Boolean {
        val connected = connection.isConnected
        if (!connected) {
            Log.e("[Ignite Services SDK]", "Ignite Service is not connected")
            return false
        }

        return true
    }

    /**
     * Returns null when disconnected or when the connection has no response; otherwise it returns
     * a Version or throws. The Version reading sits in a try, so any failure there falls through
     * to the Error reading. That includes a missing required key, a failed cast or a constructor
     * that rejects its arguments. The Error reading has no catch, so its JSONException reaches the
     * caller.
     */
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    override fun version(): Version? {
        if (checkConnected()) {
            // The elvis ends the call with null before any parsing when the connection returns no
            // response.
            val response = connection.version() ?: return null
            // Data.fromJson unwraps the response, and only its jsonData text is used. That text
            // may be parsed twice: once as a Version and, if that throws, once more as an Error.
            val data = Data.fromJson(response)
            try {
                val versionObject = JSONObject(data.jsonData)
                // memberProperties includes inherited properties, so a constructor parameter can
                // match a property declared in a supertype of Version.
                val versionProperties = Version::class.memberProperties
                // Arguments are built in constructor-parameter order, which the spread call below
                // relies on. Each parameter takes the property with the same name. A parameter
                // with no such property gets null, which only a nullable parameter accepts. For a
                // constructor (major: Int, label: String?) and JSON {"major":3}, major is read as
                // 3 by getInt and label goes to the nullable-String helper.
                val versionArguments = Version::class.primaryConstructor?.parameters?.map { parameter ->
                    val property = versionProperties.firstOrNull { it.name == parameter.name }
                    if (property == null) {
                        null
                    } else {
                        // The key is the value of a JsonField annotation on the property's backing
                        // field when one is present, otherwise the property name. A property
                        // appVersion annotated JsonField("app_version") is therefore read from
                        // "app_version".
                        val jsonKey = property.javaField?.annotations
                            ?.filterIsInstance<JsonField>()
                            ?.firstOrNull()
                            ?.value
                            ?: property.name
                        // Dispatch is by exact KType equality. Non-null Boolean, Int, String and
                        // Double use org.json's get readers, which throw JSONException when the
                        // key is missing or cannot be converted. A required field absent from the
                        // response therefore sends control to the Error reading. The nullable
                        // forms of the same four types go to the JsonFieldParser opt helpers.
                        when (property.returnType) {
                            Boolean::class.createType() -> versionObject.getBoolean(jsonKey)
                            Int::class.createType() -> versionObject.getInt(jsonKey)
                            String::class.createType() -> versionObject.getString(jsonKey) as Any
                            Double::class.createType() -> versionObject.getDouble(jsonKey)
                            String::class.createType().withNullability(true) ->
                                JsonFieldParser.optStringOrNull(versionObject, jsonKey)
                            Int::class.createType().withNullability(true) ->
                                JsonFieldParser.optIntOrNull(versionObject, jsonKey)
                            Double::class.createType().withNullability(true) ->
                                JsonFieldParser.optDoubleOrNull(versionObject, jsonKey)
                            Boolean::class.createType().withNullability(true) ->
                                JsonFieldParser.optBooleanOrNull(versionObject, jsonKey)
                            else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                // The element type comes from the Java getter's generic signature.
                                // If there is no getter, or its return type is not parameterized,
                                // the argument is null.
                                val genericType = property.javaGetter?.genericReturnType
                                if (genericType is ParameterizedType) {
                                    // Only the first type argument is read, and only as a Class.
                                    // If it is not a plain Class the cast throws, and the catch
                                    // below moves on to the Error reading.
                                    val typeArg = genericType.actualTypeArguments.first() as Class<*>
                                    when {
                                        // String elements and Int elements have dedicated
                                        // JsonFieldParser list readers. Int is compared as
                                        // java.lang.Integer, the boxed class that a List<Int>
                                        // getter carries in its generic signature.
                                        typeArg.isAssignableFrom(String::class.java) ->
                                            JsonFieldParser.optStringList(versionObject, jsonKey)
                                        typeArg.isAssignableFrom(Int::class.javaObjectType) ->
                                            JsonFieldParser.optIntList(versionObject, jsonKey)
                                        else -> versionObject.optJSONArray(jsonKey)?.let { array ->
                                            val list = ArrayList<Any?>()
                                            // getJSONObject throws when an element is not an
                                            // object, for example a bare number inside the array,
                                            // and that also ends in the catch.
                                            for (i in 0 until array.length()) {
                                                list.add(
                                                    JsonFieldParser.fromJson(
                                                        array.getJSONObject(i).toString(), typeArg.kotlin
                                                    )
                                                )
                                            }
                                            list
                                        }
                                    }
                                } else {
                                    null
                                }
                            } else if (!versionObject.isNull(jsonKey)) {
                                // The nested object is serialized back to text and parsed into the
                                // property's erased class by JsonFieldParser.fromJson.
                                JsonFieldParser.fromJson(
                                    versionObject.getJSONObject(jsonKey).toString(),
                                    property.returnType.jvmErasure
                                )
                            } else {
                                null
                            }
                        }
                    }
                }?.toTypedArray()
                // If Version has no primary constructor, the safe call yields null and the elvis
                // throws JSONException, which the catch also turns into the Error reading.
                val version = Version::class.primaryConstructor?.call(*(versionArguments ?: emptyArray()))
                    ?: throw JSONException("Unable to parse json")
                // A successful build returns here, so the Error reading below never runs for a
                // readable Version.
                return version
            } catch (e: Exception) {
                // A response that cannot be read as a version is read as an error below
            }

            // This is reached only after the Version reading threw. The same text is read again as
            // an Error, and here a missing required key or a bad cast propagates out of version()
            // because nothing catches it.
            val errorObject = JSONObject(data.jsonData)
            val errorProperties = Error::class.memberProperties
            // The matching rules are the same as for Version. Arguments line up with Error's
            // primary-constructor parameters, and a parameter without a same-named property gets
            // null.
            val errorArguments = Error::class.primaryConstructor?.parameters?.map { parameter ->
                val property = errorProperties.firstOrNull { it.name == parameter.name }
                if (property == null) {
                    null
                } else {
                    val jsonKey = property.javaField?.annotations
                        ?.filterIsInstance<JsonField>()
                        ?.firstOrNull()
                        ?.value
                        ?: property.name
                    // This type dispatch repeats the Version reading case for case, so changing
                    // the supported types in one place without the other makes the two readings
                    // accept different JSON.
                    when (property.returnType) {
                        Boolean::class.createType() -> errorObject.getBoolean(jsonKey)
                        Int::class.createType() -> errorObject.getInt(jsonKey)
                        String::class.createType() -> errorObject.getString(jsonKey) as Any
                        Double::class.createType() -> errorObject.getDouble(jsonKey)
                        String::class.createType().withNullability(true) ->
                            JsonFieldParser.optStringOrNull(errorObject, jsonKey)
                        Int::class.createType().withNullability(true) ->
                            JsonFieldParser.optIntOrNull(errorObject, jsonKey)
                        Double::class.createType().withNullability(true) ->
                            JsonFieldParser.optDoubleOrNull(errorObject, jsonKey)
                        Boolean::class.createType().withNullability(true) ->
                            JsonFieldParser.optBooleanOrNull(errorObject, jsonKey)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val typeArg = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    typeArg.isAssignableFrom(String::class.java) ->
                                        JsonFieldParser.optStringList(errorObject, jsonKey)
                                    typeArg.isAssignableFrom(Int::class.javaObjectType) ->
                                        JsonFieldParser.optIntList(errorObject, jsonKey)
                                    else -> errorObject.optJSONArray(jsonKey)?.let { array ->
                                        val list = ArrayList<Any?>()
                                        for (i in 0 until array.length()) {
                                            list.add(
                                                JsonFieldParser.fromJson(
                                                    array.getJSONObject(i).toString(), typeArg.kotlin
                                                )
                                            )
                                        }
                                        list
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!errorObject.isNull(jsonKey)) {
                            JsonFieldParser.fromJson(
                                errorObject.getJSONObject(jsonKey).toString(),
                                property.returnType.jvmErasure
                            )
                        } else {
                            null
                        }
                    }
                }
            }?.toTypedArray()
            // A missing primary constructor on Error ends here with JSONException, the one case
            // where the elvis rather than a reader produces the exception.
            val error = Error::class.primaryConstructor?.call(*(errorArguments ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")
            // An Error that builds is always thrown, never returned. The message joins code and
            // message with " - ", so code 7 and message "denied" give "7 - denied".
            throw IgniteServiceSdkException("${error.code} - ${error.message}")
        }

        // This is reached only when checkConnected() returned false; the failure has already been
        // logged.
        return null
    }

    /**
     * Unlike version(), there is no connection check here, so the disconnected case is left to
     * IgniteConnection.
     */
    override fun cancelTask(taskId: String, metadata: Bundle) {
        connection.cancelTask(taskId, metadata)
    }

    override fun connect(callback: IConnectionCallback) {
        // The connection callback is required here but optional on disconnect; both are handed to
        // the connection as received.
        connection.connect(callback)
    }

    override fun disconnect(callback: IConnectionCallback?) {
        connection.disconnect(callback)
    }

    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        // metadata and action go to the connection in the same order they arrive.
        connection.getInventory(callback, metadata, action)
    }

    override fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // IgniteConnection.getTaskInfo takes metadata before callback, so the last two arguments
        // are passed in a different order from this method's own signature.
        connection.getTaskInfo(taskId, metadata, callback)
    }

    override fun isConnected(): Boolean {
        // This reads the same state as checkConnected but logs nothing.
        return connection.isConnected
    }

    override fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?
    ) {
        // Package name and action type reach the connection unchanged; any check on them happens
        // there.
        connection.performAction(packageName, actionType, metadata, callback)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // This overload has no action Bundle, and it calls the connection overload that also takes
        // none.
        connection.getApplications(callback, metadata)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        // This overload carries an extra action Bundle, forwarded alongside metadata.
        connection.getApplications(callback, metadata, action)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // The data string is forwarded as given, with no parsing here.
        connection.getApplicationDetails(data, callback, metadata)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getApplicationDetails(data, callback, metadata, action)
    }

    /**
     * Installs every entry of data in one request. config is flattened to JSON and written into
     * the caller's metadata Bundle under "requestConfig". After the call that Bundle still holds
     * the key, and any earlier value under it is replaced.
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        val requestConfigObject = JSONObject()
        // declaredMemberProperties covers only properties declared in RequestConfig itself, not
        // inherited ones. That differs from the memberProperties used by version(). Each value is
        // read from config through its getter with property.call.
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            // The key rule matches the reading side: the JsonField annotation value on the backing
            // field if present, otherwise the property name.
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                // Scalars are put as they are. org.json's put removes the key when the value is
                // null, so a null scalar is left out of the JSON rather than written as JSON null.
                // A NaN or infinite Double makes put throw JSONException.
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        // If the getter is missing or its return type is not parameterized,
                        // neither branch puts anything, so the key is absent from the JSON.
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            // All three element branches put the list object itself, so the
                            // String, Int and other split does not change the output.
                            // Int::class.java is the primitive int class, which a boxed Integer
                            // type argument does not match, so Int lists reach the last branch.
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            // A null nested value is written as explicit JSONObject.NULL. Unlike a
                            // null scalar, its key stays present with JSON null.
                            JSONObject.NULL
                        } else {
                            // A non-null nested value is converted by JsonFieldParser.toJson using
                            // the property's erased class, not the runtime class of the value.
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        // toString() gives compact JSON text. A config whose only property is a Boolean named
        // flag, set to true, is stored as {"flag":true}.
        metadata.putString("requestConfig", requestConfigObject.toString())
        // The array is copied into a list in the same order before it reaches the connection.
        connection.install(data.toList(), callback, metadata)
    }

    /**
     * Same flattening as the overload above, but no metadata is supplied, so the result goes into
     * a new Bundle and no caller object is changed.
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        data: Array<String>,
        config: RequestConfig
    ) {
        // This Bundle holds nothing but the requestConfig entry when it is sent.
        val bundle = Bundle()
        val requestConfigObject = JSONObject()
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        bundle.putString("requestConfig", requestConfigObject.toString())
        // The new Bundle is passed in the metadata position of connection.install.
        connection.install(data.toList(), callback, bundle)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?
    ) {
        connection.getApplications(callback)
    }

    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ) {
        connection.getApplicationDetails(data, callback)
    }

    /**
     * Also forwards an action Bundle. requestConfig is written only into metadata, and action
     * reaches the connection untouched.
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        val requestConfigObject = JSONObject()
        // Each property is turned into a JSON entry by the same rules as the first install
        // overload: scalars put directly, lists by element type, nested objects through
        // JsonFieldParser.toJson.
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        // As in the first overload, this writes into the caller's metadata, which keeps the key
        // after the call.
        metadata.putString("requestConfig", requestConfigObject.toString())
        // This uses the connection overload that takes both metadata and action after the
        // callback.
        connection.install(data.toList(), callback, metadata, action)
    }

    /**
     * Single-package form: data is one entry, and it is wrapped in a one-element list because
     * every connection.install call here takes a list.
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        config: RequestConfig
    ) {
        val requestConfigObject = JSONObject()
        // The flattening is unchanged from the array overloads. Only the shape of data differs.
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        // The caller's metadata receives requestConfig, replacing any value already stored under
        // that key.
        metadata.putString("requestConfig", requestConfigObject.toString())
        // listOf(data) yields a list of exactly one element, so a request carries one package
        // however the string is formed.
        connection.install(listOf(data), callback, metadata)
    }

    /**
     * Single-package form with no caller Bundle, so requestConfig goes into a Bundle created here.
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        config: RequestConfig
    ) {
        // This Bundle is local to the call, and nothing outside sees its contents.
        val bundle = Bundle()
        val requestConfigObject = JSONObject()
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        bundle.putString("requestConfig", requestConfigObject.toString())
        // The one-element list and the new Bundle follow the same order as in the array overload
        // without metadata.
        connection.install(listOf(data), callback, bundle)
    }

    /**
     * Single-package form with both metadata and action. requestConfig is written into the
     * caller's metadata, and action is passed through unchanged.
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        config: RequestConfig
    ) {
        val requestConfigObject = JSONObject()
        // Entries follow the same rules as every other overload, so a RequestConfig produces the
        // same JSON here as in an array call.
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        metadata.putString("requestConfig", requestConfigObject.toString())
        // This calls the connection overload that takes metadata and action, with the single
        // package wrapped in a list.
        connection.install(listOf(data), callback, metadata, action)
    }

    /**
     * This form has no callback and no caller Bundle. The connection is called with only the
     * package list and a Bundle built here.
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        config: RequestConfig
    ) {
        val requestConfigObject = JSONObject()
        // The loop is the same as in the other overloads. A nested property that is null still
        // appears as JSON null, while a null scalar is omitted.
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        // The Bundle is created after the JSON is complete, and it holds only the requestConfig
        // entry.
        val metadata = Bundle()
        metadata.putString("requestConfig", requestConfigObject.toString())
        // The named metadata argument is needed because no callback is passed between data and
        // metadata.
        connection.install(listOf(data), metadata = metadata)
    }

    /**
     * Array form without callback or caller Bundle. All entries of data go in one request with a
     * Bundle built here.
     */
    @Throws(JSONException::class)
    override fun install(
        data: Array<String>,
        config: RequestConfig
    ) {
        val requestConfigObject = JSONObject()
        // The same JSON rules apply as in every install overload, so a put that rejects a
        // non-finite Double fails before any Bundle or connection call is made.
        RequestConfig::class.declaredMemberProperties.forEach { property ->
            val value = property.call(config)
            val jsonKey = property.javaField?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            val propertyType = property.returnType
            when (propertyType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {
                    // Handle primitive types directly
                    requestConfigObject.put(jsonKey, value)
                }

                else -> {
                    // Handle complex types
                    if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            val typeArg = genericType.actualTypeArguments.first() as Class<*>
                            when {
                                typeArg.isAssignableFrom(String::class.java) -> {
                                    // String list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                typeArg.isAssignableFrom(Int::class.java) -> {
                                    // Int list
                                    requestConfigObject.put(jsonKey, value)
                                }

                                else -> {
                                    // Other element types are stored as the list itself
                                    requestConfigObject.put(jsonKey, value as List<*>)
                                }
                            }
                        }
                    } else {
                        // Single complex type
                        val json = if (value == null) {
                            JSONObject.NULL
                        } else {
                            JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                        }
                        requestConfigObject.put(jsonKey, json)
                    }
                }
            }
        }
        // This fresh Bundle carries only requestConfig, the same as the single-package form
        // without callback.
        val metadata = Bundle()
        metadata.putString("requestConfig", requestConfigObject.toString())
        // The array becomes a list in its own order, and metadata is again passed by name because
        // no callback is supplied.
        connection.install(data.toList(), metadata = metadata)
    }
}
