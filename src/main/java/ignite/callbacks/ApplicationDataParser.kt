package ignite.callbacks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import ignite.json.EntryFilter
import ignite.json.EntryToFileMapper
import json.JsonField
import remote.IgniteConnection.JsonFieldParser
import java.io.File
import java.lang.reflect.ParameterizedType
import java.util.zip.ZipFile
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONObject

/**
 * Serializes the declared properties of this object into a JSON string, using the
 * [JsonField] annotation value as key when present.
 */
private inline fun <reified T : Any> T.toJsonString(): String {
    val jsonObject = JSONObject()
    // Only properties declared in `T` itself are visited, not inherited ones, and `T` is the
    // static type at the call site.
    for (property in T::class.declaredMemberProperties) {
        val value = property.call(this)
        // The annotation is read from the backing field, so a property without one always falls
        // back to its Kotlin name.
        val name = property.javaField?.annotations
            ?.filterIsInstance<JsonField>()
            ?.firstOrNull()
            ?.value
            ?: property.name
        // Simple values go in as they are. Android's `JSONObject` drops a key whose value is null,
        // so a null simple property is absent from the output, while other null properties become
        // `JSONObject.NULL`.
        when (property.returnType) {
            Boolean::class.createType(),
            Int::class.createType(),
            String::class.createType(),
            Double::class.createType(),
            Boolean::class.createType().withNullability(true),
            String::class.createType().withNullability(true),
            Int::class.createType().withNullability(true),
            Double::class.createType().withNullability(true) -> jsonObject.put(name, value)

            else -> if (!property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                // Non-list objects are converted by `JsonFieldParser` using the erased class of
                // the declared type.
                jsonObject.put(
                    name,
                    if (value == null) JSONObject.NULL
                    else JsonFieldParser.toJson(value, property.returnType.jvmErasure)
                )
            } else {
                // lists are only written when their element type can be resolved
                val genericType = property.javaGetter?.genericReturnType
                // A list whose getter exposes no parameterized type is left out of the JSON
                // entirely.
                if (genericType is ParameterizedType) {
                    val itemClass = genericType.actualTypeArguments.first() as Class<*>
                    jsonObject.put(
                        name,
                        if (!itemClass.isAssignableFrom(String::class.java) &&
                            !itemClass.isAssignableFrom(Int::class.java)
                        ) value as List<*> else value
                    )
                }
            }
        }
    }
    // The result is compact JSON with no indentation.
    return jsonObject.toString()
}

/**
 * Returns `base` if it does not exist, otherwise the first free suffixed path. For example, if
 * `app` and `app_1` both exist, it returns `app_2`. Nothing is created on disk here.
 */
private fun freshFolder(base: File): File {
    var candidate = base
    var n = 1
    while (candidate.exists()) candidate = File(base.path + "_" + n++)
    return candidate
}

class ApplicationDataParser {

    /**
     * Wraps the application in `ApplicationRequestData` and serializes that wrapper's declared
     * properties.
     */
    fun toJson(application: Application) =
            ApplicationRequestData(application).toJsonString()

    /**
     * Returns null when no pattern matches, or when the data is a local file and `context` is
     * null. `metadata` is only written in the local-file case.
     */
    fun resolveApplication(
        data: String,
        metadata: Bundle, context: Context?,
        requestDataTransferring: DataTransferMode = DataTransferMode.DEFAULT
    ): Application? {
        // Needs at least one dot between word runs, so `"com.example.app"` matches but `"app"` or
        // `"12"` does not.
        val appId = if ("^\\w+(\\.\\w+)+$".toRegex() matches data) {
            // appId
            Application(appId = data)
        } else null

        val appIgniteId = if ("\\d+".toRegex() matches data) {
            // igniteId; one too long for an Int is no igniteId
            data.toIntOrNull()?.let { Application(appIgniteId = it) }
        } else null

        val localAppUri = if ("^file:///([\\w\\s]+.*/)*[\\w\\s]+.*\\.apk(s?)$".toRegex() matches data) {
            // local file
            val fileUri = Uri.parse(data)
            val apkFile = fileUri.toFile()

            // A null context aborts the whole resolution before any file work or `Bundle` change.
            if (context == null) return null
            // `getUriForFile` throws if the file lies outside the paths configured for this
            // authority in the host app's provider.
            val uri = FileProvider.getUriForFile(
                /* context = */ context,
                /* authority = */ "${context.packageName}.welsavel.fileprovider",
                /* file = */ apkFile
            )

            // The package name may end up null, and the `Application` and metadata are still
            // produced with that null.
            val packageName = when {
                apkFile.extension == "apk" ->
                    context.packageManager.getPackageArchiveInfo(apkFile.path, 0)?.packageName

                apkFile.extension == "apks" -> {
                    apkFile.let {
                        // Any failure while creating the folder is logged and leaves the package
                        // name null.
                        val folder = try {
                            // The extraction folder sits beside the archive, e.g.
                            // /sdcard/x/app.apks unpacks into /sdcard/x/app, or into a
                            // suffixed name when that path already exists.
                            freshFolder(File(
                                it.parentFile?.absolutePath.orEmpty() +
                                        File.separator +
                                        it.nameWithoutExtension
                            )).apply {
                                if (!exists()) {
                                    mkdirs()
                                }
                            }
                        } catch (e: Exception) {
                            Log.i(
                                context::class.java.simpleName,
                                "failed to create root folder for apks: $e"
                            )
                            null
                        }
                        folder?.let { outputDir ->
                            try {
                                // The sequence is lazy: `firstOrNull` stops at the first `.apk`
                                // entry whose package name can be read, so later entries are never
                                // extracted. Each extracted file that yields no name is deleted at
                                // once.
                                ZipFile(it).use { zip ->
                                    zip.entries().asSequence()
                                        .map(EntryToFileMapper(outputDir))
                                        .filter(EntryFilter)
                                        .map { (entry, file) ->
                                            zip.getInputStream(entry).use { input ->
                                                file.outputStream().use { output ->
                                                    input.copyTo(output)
                                                }
                                            }
                                            (if (file.extension == "apk") {
                                                context.packageManager.getPackageArchiveInfo(
                                                    /* archiveFilePath = */ file.path,
                                                    /* flags = */ 0
                                                )?.packageName
                                            } else {
                                                null
                                            }).also { packageName ->
                                                if (packageName == null) {
                                                    file.delete()
                                                }
                                            }
                                        }.firstOrNull { it != null }
                                }
                            } catch (e: Exception) {
                                // Any exception during extraction or archive parsing gives a null
                                // package name instead of failing the resolution.
                                Log.i(context::class.java.simpleName, "Failed to unzip apks: $e")
                                null
                            } finally {
                                // The folder, always newly created here, is removed in every case.
                                outputDir.deleteRecursively()
                            }
                        }
                    }
                }

                else -> {
                    Log.i(
                        context::class.java.simpleName,
                        "Unsupported extensions ${apkFile.extension}"
                    )
                    null
                }
            }

            // The returned application carries the content URI, not the original file path.
            val app = Application(localAppUri = uri.toString())

            when (requestDataTransferring) {
                DataTransferMode.DEFAULT -> {
                    metadata.putString(
                        /* key = */ "initialFileUri",
                        /* value = */ data
                    )
                    metadata.putString(
                        /* key = */ "application_to_install_package_name",
                        /* value = */ packageName
                    )
                }

                DataTransferMode.DATA_CONTAINER -> {
                    val fileInfo = InstallByFileInfo(data, packageName)
                    // `DATA_CONTAINER` keys the entry by the content URI string, and the value is
                    // the `InstallByFileInfo` JSON, whose key names come from its `JsonField`
                    // annotations.
                    metadata.putString(
                        /* key = */ uri.toString(),
                        /* value = */ fileInfo.toJsonString()
                    )
                }
            }

            val intent = Intent("com.welsavel.ignite.cl.IgniteRemoteService")
            // Only the first service that answers the action is used. If none answers, no
            // permission is granted and the application is still returned.
            val ignitePackage = context.packageManager.queryIntentServices(
                /* intent = */ intent,
                /* flags = */ 0
            ).takeIf { it.isNotEmpty() }?.first()?.serviceInfo?.packageName

            // The read grant lets that package open the content URI from `FileProvider`.
            ignitePackage?.let { context.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            app
        } else null

        // At most one of the three is non-null, because the patterns cannot overlap: digit-only
        // data has no dot, and the dotted pattern rejects the colon and slashes of a file URI.
        return localAppUri ?: appIgniteId ?: appId
    }

    /**
     * Selects which key layout `resolveApplication` writes into the metadata `Bundle`.
     */
    enum class DataTransferMode {
        DEFAULT,
        DATA_CONTAINER,
    }
}
