package app.util2

import admon.mediation.ActivityHolder
import java.io.File

/**
 * The mediation's files, kept in the app's "admon" folder.
 */
object FileManager {
    val instance: FileManager
        get() = this

    val admonDirectory: File?
        get() = ActivityHolder.instance.activity?.filesDir?.let { File(it, "admon").apply { mkdirs() } }

    /**
     * Gives "" when the file is missing or cannot be read.
     */
    fun readFile(source: String): String {
        val file = File(admonDirectory ?: return "", source)
        return try {
            if (file.exists()) file.readText() else ""
        } catch (e: Exception) {
            Logger2.e("FileManager:", "readFile $source", e)
            ""
        }
    }

    fun writeFile(destination: String, content: String) {
        try {
            File(admonDirectory ?: return, destination).writeText(content)
        } catch (e: Exception) {
            Logger2.e("FileManager:", "writeFile $destination", e)
        }
    }
}
