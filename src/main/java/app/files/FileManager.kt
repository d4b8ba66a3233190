/*
 * Maps file names to paths under an app_flutter directory beside the app's files directory, then
 * writes, reads or stats files there. Every exception is logged and swallowed, so callers get ""
 * or 0 instead. Bare names are turned into "/flutter-<name>" before resolvePath joins them to a
 * base directory, which it caches in basePath once an Android Context can be found. readString
 * instead goes through FileReader.
 */
package app.files

import android.content.Context
import app.utils.AppContextHolder
import crux.GameBridge
import errors.ErrorLogger
import java.io.File

/**
 * Reads and writes files under the app's app_flutter directory.
 */
class FileManager : KeyValueStore {
    /**
     * Stays empty until resolvePath first finds a Context; from then on every path is built from
     * this cached value.
     */
    @JvmField
    var basePath: String = ""

    override fun getIdentifier(): String {
            // Fills the shared context from GameBridge if nothing has set it yet, then returns the
            // parent of filesDir plus "/app_flutter".
            if (AppContextHolder.context == null) {
                AppContextHolder.context = GameBridge.instance.context as? Context
            }
            return "${AppContextHolder.context?.filesDir?.parentFile?.absolutePath}/app_flutter"
        }

    override fun writeString(fileName: String, data: String) {
        try {
            // Names without a slash get the prefix, so "score" becomes "<base>//flutter-score".
            // Names containing a slash are still joined under the base.
            val path = resolvePath(if (!fileName.contains("/")) "/flutter-$fileName" else fileName)
            File(path).writeText(data)
        } catch (e: Exception) {
            ErrorLogger.logError("writeFileAsString : ", e, "crux.fileManager")
        }
    }

    override fun readString(filePath: String): String {
        return try {
            // Resolves against filesDir or the packaged assets rather than app_flutter, and adds
            // no prefix.
            FileReader.readFileText(filePath)
        } catch (e: Exception) {
            ErrorLogger.logError("readFileAtPath : ", e, "crux.fileManager")
            ""
        }
    }

    override fun readStringOrDefault(s: String): String {
        return try {
            val path = resolvePath(if (!s.contains("/")) "/flutter-$s" else s)
            val file = File(path)
            // A missing file yields "", the same as a read error.
            if (file.exists()) file.readText() else ""
        } catch (e: Exception) {
            ErrorLogger.logError("error in readFileAsString : ", e, "crux.fileManager")
            ""
        }
    }

    override fun readLong(fileName: String): Long {
        return try {
            val path = resolvePath(if (!fileName.contains("/")) "/flutter-$fileName" else fileName)
            // Gives milliseconds since the epoch, or 0 when the file is absent.
            File(path).let { if (it.exists()) it.lastModified() else 0L }
        } catch (e: Exception) {
            ErrorLogger.logError("getLastModified : ", e, "crux.fileManager")
            0L
        }
    }

    fun resolvePath(path: String): String {
        // The base directory is cached once a context is available
        if (basePath.isEmpty()) {
            if (AppContextHolder.context == null) {
                AppContextHolder.context = GameBridge.instance.context as? Context
            }
            val base = "${AppContextHolder.context?.filesDir?.parentFile?.absolutePath}/app_flutter"
            // Without a Context the base is returned uncached, so a later call can retry once a
            // Context exists.
            if (AppContextHolder.context == null) return "$base/$path"
            basePath = base
        }
        return "$basePath/$path"
    }
}
