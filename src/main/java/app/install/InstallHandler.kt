/*
 * Takes an install request, checks each requested app and starts an install chain for each app
 * that passes. onInstall reads the authentication state and the metadata size first, then hands an
 * InstallTask to execute. That task adds resource flags to the metadata and calls
 * installApplications. installApplications turns each app identifier into an Application, using
 * its own copy of that metadata, and checks it with validateAndReport. It then sends each valid
 * item through installWithRetry as JSON. ReAuthCallbackAdapter is the handler given to the re-auth
 * step: it rebuilds an Application and an InstallationError from JSON by reflection and passes the
 * error to the caller's callback.
 */
package app.install

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.install.chain.ChainBuilder
import app.install.chain.InstallChain
import app.install.chain.InstallStep
import app.install.chain.ReAuthStep
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.ClientConfig
import ignite.callbacks.ApplicationDataParser
import ignite.callbacks.BaseServiceClient
import json.JsonField
import logging.DebugLogger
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
import session.ConnectionBase
import java.lang.reflect.ParameterizedType
import java.util.concurrent.Callable

/**
 * flags supplies the authentication state and is handed to every chain step; requestDataHelper
 * both resolves identifiers into Application objects and serializes them back to JSON.
 */
internal open class InstallHandler(
    config: ClientConfig? = null,
    logger: DebugLogger? = null,
    private val flags: ConnectionBase? = null,
    private val requestDataHelper: ApplicationDataParser = ApplicationDataParser()
) :
    BaseInstaller(config, logger) {
    /**
     * Starts from the bundle returned by withSdkVersion and adds two values read from the app's
     * resources. With a null context, or a context whose resources are null, the bundle is
     * returned without these two keys.
     */
    open fun withResourceFlags(context: Context?, metadata: Bundle): Bundle {
        val bundle = withSdkVersion(metadata)
        context?.resources?.let { res ->
            bundle.putBoolean(
                "attributionRequired",
                res.getBoolean(
                    IgniteResources.AttributionResource.attributionRequired
                )
            )
            // sdkFlowTypeKey is an integer resource, while attributionRequired above is a boolean
            // resource, so each needs its own getter.
            bundle.putInt(
                "sdkFlowTypeKey",
                res.getInteger(IgniteResources.SdkFlowResource.sdkFlowType)
            )
        }
        return bundle
    }

    /**
     * Fills partnerMetaData from the metadata. It attaches an Application only when at least one
     * of three values is non-null: applicationId, the initialFileUri metadata entry, or a package
     * name. For example, if application is null and the metadata holds only
     * application_to_install_package_name = "p", the error carries Application(null, null, "p").
     */
    open fun createError(
        code: Int,
        message: String,
        metadata: Bundle,
        application: Application?,
        errorData: InstallationError.ErrorData? = null
    ) = InstallationError(
        code,
        message,
        partnerMetaData = metadata.getString("partnerMetadata"),
        application = when {
            // The package name comes from application when it has one; otherwise it falls back to
            // the application_to_install_package_name metadata entry. The same choice is repeated
            // below when the Application is built.
            application?.applicationId != null || metadata.getString("initialFileUri") != null || if (application?.packageName != null) {
                application.packageName
            } else {
                metadata.getString(
                    "application_to_install_package_name"
                )
            } != null -> Application(
                application?.applicationId,
                metadata.getString("initialFileUri"),
                if (application?.packageName != null) {
                    application.packageName
                } else {
                    metadata.getString(
                        "application_to_install_package_name"
                    )
                }
            )
            else -> null
        },
        errorData = errorData
    )

    /**
     * Checks run in a fixed order and only the first match is reported: a null application gives
     * code 24, oversized metadata gives 23, and no authentication gives 25. For example, a null
     * application on an unauthenticated connection reports only code 24. On failure the method
     * writes to Logcat, calls onError on the callback if one is given, logs through logger and
     * returns false; otherwise it returns true.
     */
    fun validateAndReport(
        isAuthenticated: Boolean,
        hasAdditionalPermissions: Boolean,
        application: Application?,
        metadata: Bundle,
        appIdentifier: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?
    ): Boolean {
        // Each failing branch pairs the log message with its error object. The passing case leaves
        // both halves null, which is what the check below tests.
        val error = when {
            application == null -> "Input Data is not valid: $appIdentifier" to createError(
                24,
                "Input Data is not valid: $appIdentifier",
                metadata,
                application,
                InstallationError.ErrorData(appIdentifier)
            )
            hasAdditionalPermissions -> "Metadata is not valid" to createError(
                23,
                "Metadata is not valid",
                metadata,
                application
            )
            !isAuthenticated -> "Ignite Service is not connected" to createError(
                25,
                "Ignite Service is not connected",
                metadata,
                application
            )
            else -> null to null
        }

        // Both halves are set together in every failing branch, so this is true exactly when one
        // of the three checks matched.
        return if (error.first != null && error.second != null) {
            Log.e("[Ignite Services SDK]", error.first as String)
            callback?.onError(error.second as InstallationError)
            logger?.log("install(): ${error.first}")
            false
        } else {
            true
        }
    }

    /**
     * A null flags counts as not authenticated, so every item then fails with code 25 unless an
     * earlier check matches first.
     */
    override fun onInstall(params: BaseInstaller.Params) {
        val isAuthenticated = flags?.isAuthenticated() ?: false
        // Metadata with more than five entries is rejected as invalid
        val hasAdditionalPermissions = params.metadata.size() > 5
        // Both checks are taken before execute is called, and the task is built with these values.
        // It therefore uses the state as it was at this call rather than re-reading it when it
        // runs.
        execute(
            Unit,
            InstallTask(
                this,
                params,
                isAuthenticated,
                hasAdditionalPermissions
            )::run
        )
    }

    /**
     * Works in two passes. mapNotNull first resolves and checks every identifier, so all
     * validation errors are reported before any install starts. Then forEach starts an install
     * chain for each item that passed. An empty data list causes no callback at all.
     */
    open fun installApplications(
        data: List<String>,
        metadata: Bundle,
        params: BaseInstaller.Params,
        isAuthenticated: Boolean,
        hasAdditionalPermissions: Boolean
    ) {
        data.mapNotNull { appIdentifier ->
            val uniqueMetadata = metadata.deepCopy()
            val application = requestDataHelper.resolveApplication(
                appIdentifier,
                uniqueMetadata,
                params.context
            )
            // When this returns false, the error has already gone to the callback and the
            // identifier is dropped from the install pass.
            if (validateAndReport(
                    isAuthenticated,
                    hasAdditionalPermissions,
                    application,
                    uniqueMetadata,
                    appIdentifier,
                    params.callback
                )
            ) {
                // validateAndReport returns true only when application is non-null, so the !!
                // holds here. The item's metadata copy travels with its JSON so that later steps
                // see the same values.
                requestDataHelper.toJson(application!!) to uniqueMetadata
            } else {
                null
            }
        }.forEach { (applicationRequestData, uniqueMetadata) ->
            installWithRetry(
                applicationRequestData,
                params.callback,
                uniqueMetadata,
                params.action,
                ReAuthCallbackAdapter(
                    params.callback,
                    applicationRequestData,
                    uniqueMetadata
                )
            )
        }
    }

    /**
     * Implements both Runnable and Callable; run simply calls call, so the work is the same
     * whichever interface execute uses.
     */
    private class InstallTask(
        private val instance: InstallHandler,
        private val params: BaseInstaller.Params,
        private val isAuthenticated: Boolean,
        private val hasAdditionalPermissions: Boolean
    ) : Runnable, Callable<Unit> {
        override fun run() {
            call()
        }

        @Throws(Exception::class)
        override fun call() {
            // withResourceFlags runs inside the task, so the resources are read when the task
            // runs. The resulting bundle is the base that installApplications copies for each
            // item.
            instance.installApplications(
                params.data,
                instance.withResourceFlags(params.context, params.metadata),
                params,
                isAuthenticated,
                hasAdditionalPermissions
            )
        }
    }

    /**
     * Holds one item's request JSON and metadata. When the re-auth step hands it an error payload,
     * it turns that payload into an InstallationError tied to this item and delivers it through
     * the callback.
     */
    class ReAuthCallbackAdapter(
        private val callback: IResponseCallback<
                InstallationResponse,
                InstallationError,
                InstallationProgress
                >?,
        private val applicationRequestData: String,
        private val metadata: Bundle
    ) : BaseServiceClient.JsonHandler {

        @Throws(JSONException::class)
        override fun handle(value: String) {
            // The stored request string is parsed with Data.fromJson, and its jsonData field is
            // read as the Application JSON object.
            val applicationJson = JSONObject(Data.fromJson(applicationRequestData).jsonData)
            val applicationProperties = Application::class.memberProperties
            // Each constructor argument is read from the JSON field of the matching property
            val applicationArgs = Application::class.primaryConstructor?.parameters?.map { parameter ->
                val property = applicationProperties.firstOrNull { it.name == parameter.name }
                // A constructor parameter with no property of the same name gets a null argument.
                if (property != null) {
                    // A JsonField annotation on the backing field overrides the JSON key. For
                    // example, a property whose field is annotated JsonField("pkg") is read from
                    // key "pkg", while a property without the annotation is read by its own name.
                    val name = property.javaField?.annotations
                        ?.filterIsInstance<JsonField>()
                        ?.firstOrNull()
                        ?.value
                        ?: property.name
                    // Matching uses exact KType equality. Non-null primitives and String use get*,
                    // which throws JSONException when the key is missing. Their nullable versions
                    // go through the optional helpers instead.
                    when (property.returnType) {
                        Boolean::class.createType() -> applicationJson.getBoolean(name)
                        Int::class.createType() -> applicationJson.getInt(name)
                        String::class.createType() -> applicationJson.getString(name)
                        Double::class.createType() -> applicationJson.getDouble(name)
                        String::class.createType().withNullability(true) ->
                            JsonFieldParser.optStringOrNull(applicationJson, name)
                        Int::class.createType().withNullability(true) ->
                            JsonFieldParser.optIntOrNull(applicationJson, name)
                        Double::class.createType().withNullability(true) ->
                            JsonFieldParser.optDoubleOrNull(applicationJson, name)
                        Boolean::class.createType().withNullability(true) ->
                            JsonFieldParser.optBooleanOrNull(applicationJson, name)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            // The element type comes from the getter's generic return type. The
                            // first type argument is cast to Class, and String and Int lists have
                            // their own helpers.
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) ->
                                        JsonFieldParser.optStringList(applicationJson, name)
                                    // Int::class.javaObjectType is the boxed Integer class, which
                                    // is how the element type of a List<Int> appears through Java
                                    // reflection.
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        JsonFieldParser.optIntList(applicationJson, name)
                                    else -> {
                                        // Any other element type is decoded one JSON object at a
                                        // time through JsonFieldParser.fromJson. A missing or
                                        // non-array key gives null rather than an empty list.
                                        val items = ArrayList<Any?>()
                                        val array = applicationJson.optJSONArray(name)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                items.add(
                                                    JsonFieldParser.fromJson(
                                                        array.getJSONObject(i).toString(),
                                                        itemClass.kotlin
                                                    )
                                                )
                                            }
                                            items
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else {
                                // If no parameterized getter type is available, the list argument
                                // is null.
                                null
                            }
                        } else if (!applicationJson.isNull(name)) {
                            // Any remaining type is read as a nested JSON object and decoded into
                            // the property's erased class. isNull is also true for an absent key,
                            // so a missing field gives null.
                            JsonFieldParser.fromJson(
                                applicationJson.getJSONObject(name).toString(),
                                property.returnType.jvmErasure
                            )
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }
            }?.toTypedArray()
            // The arguments are spread into the primary constructor in parameter order. If there
            // is no primary constructor, a JSONException is thrown.
            val app = Application::class.primaryConstructor?.call(*(applicationArgs ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")

            // value is the error payload. Its envelope also carries the taskId that is copied onto
            // the error below.
            val errorData = Data.fromJson(value)
            val errorJsonDetails = JSONObject(errorData.jsonData)
            // Builds the InstallationError the same way the Application was built above, but reads
            // from errorJsonDetails.
            val errorProperties = InstallationError::class.memberProperties
            // Each constructor argument is read from the JSON field of the matching property
            val errorArgs = InstallationError::class.primaryConstructor?.parameters?.map { parameter ->
                val property = errorProperties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    val name = property.javaField?.annotations
                        ?.filterIsInstance<JsonField>()
                        ?.firstOrNull()
                        ?.value
                        ?: property.name
                    // Same type dispatch as for Application: exact KType match, get* for non-null
                    // types and opt helpers for nullable ones.
                    when (property.returnType) {
                        Boolean::class.createType() -> errorJsonDetails.getBoolean(name)
                        Int::class.createType() -> errorJsonDetails.getInt(name)
                        String::class.createType() -> errorJsonDetails.getString(name)
                        Double::class.createType() -> errorJsonDetails.getDouble(name)
                        String::class.createType().withNullability(true) ->
                            JsonFieldParser.optStringOrNull(errorJsonDetails, name)
                        Int::class.createType().withNullability(true) ->
                            JsonFieldParser.optIntOrNull(errorJsonDetails, name)
                        Double::class.createType().withNullability(true) ->
                            JsonFieldParser.optDoubleOrNull(errorJsonDetails, name)
                        Boolean::class.createType().withNullability(true) ->
                            JsonFieldParser.optBooleanOrNull(errorJsonDetails, name)
                        else -> if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                            val genericType = property.javaGetter?.genericReturnType
                            if (genericType is ParameterizedType) {
                                val itemClass = genericType.actualTypeArguments.first() as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) ->
                                        JsonFieldParser.optStringList(errorJsonDetails, name)
                                    itemClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        JsonFieldParser.optIntList(errorJsonDetails, name)
                                    else -> {
                                        val items = ArrayList<Any?>()
                                        val array = errorJsonDetails.optJSONArray(name)
                                        // As above, a missing array gives null, not an empty list.
                                        if (array == null) {
                                            null
                                        } else {
                                            for (i in 0 until array.length()) {
                                                items.add(
                                                    JsonFieldParser.fromJson(
                                                        array.getJSONObject(i).toString(),
                                                        itemClass.kotlin
                                                    )
                                                )
                                            }
                                            items
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        } else if (!errorJsonDetails.isNull(name)) {
                            JsonFieldParser.fromJson(
                                errorJsonDetails.getJSONObject(name).toString(),
                                property.returnType.jvmErasure
                            )
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }
            }?.toTypedArray()
            // An InstallationError without a primary constructor causes a JSONException here.
            val installationError =
                InstallationError::class.primaryConstructor?.call(*(errorArgs ?: emptyArray()))
                    ?: throw JSONException("Unable to parse json")

            // The taskId comes from the Data envelope, not from the inner error JSON.
            installationError.taskId = errorData.taskId
            // Replaces whatever application the payload held. applicationId and packageName come
            // from the request data and initialFileUri from this item's metadata, so the error
            // names the item whose install failed.
            installationError.application = Application(
                app.applicationId,
                metadata.getString("initialFileUri"),
                app.packageName
            )
            // With a null callback nothing is delivered. The call goes through
            // JsonFieldParser.runSafely, as the other callback deliveries in this handler do.
            JsonFieldParser.runSafely {
                callback?.onError(installationError)
            }
        }
    }

    /**
     * Chains three steps in this order: an InstallStep, a ReAuthStep and a second InstallStep. The
     * two InstallSteps get the same request data, callback, metadata and action, and differ only
     * in the last InstallStepParams argument: true for the first and false for the second. The
     * ReAuthStep gets the adapter so that its errors reach the caller's callback for this item.
     */
    fun installWithRetry(
        applicationRequestData: String,
        callback: IResponseCallback<
                InstallationResponse,
                InstallationError,
                InstallationProgress
                >?,
        metadata: Bundle,
        action: Bundle,
        reAuthErrorAdapter: BaseServiceClient.JsonHandler
    ) {
        // The InstallChain is added to a ChainBuilder, and execute on the builder starts it. Each
        // call builds new step objects, so no chain state is shared between items.
        ChainBuilder()
            .then(
                InstallChain(session, logger)
                    .then(
                        InstallStep(
                            session,
                            logger,
                            flags,
                            InstallStep.InstallStepParams(
                                applicationRequestData,
                                callback,
                                metadata,
                                action,
                                true
                            )
                        )
                    )
                    .then(ReAuthStep(flags, ReAuthStep.ReAuthStepParams(reAuthErrorAdapter)))
                    .then(
                        InstallStep(
                            session,
                            logger,
                            flags,
                            InstallStep.InstallStepParams(
                                applicationRequestData,
                                callback,
                                metadata,
                                action,
                                false
                            )
                        )
                    )
            )
            .execute()
    }
}
