/*
 * Reads a whole text file through the shared Android Context. It returns "" when no Context can be
 * obtained and lets IOExceptions reach the caller.
 */
package app.files

import android.content.Context
import app.utils.AppContextHolder
import crux.GameBridge
import java.io.File
import java.io.IOException

object FileReader {
    @JvmStatic
    @Throws(IOException::class)
    fun readFileText(filePath: String): String {
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        val ctx = AppContextHolder.context ?: return ""
        return if (filePath.contains("assets")) {
            // Paths containing "assets" open from packaged assets, so "a/assets/b.json" opens
            // "b.json"; all other paths resolve under filesDir.
            val assetPath = filePath.substringAfter("assets/")
            ctx.assets.open(assetPath).bufferedReader().use { it.readText() }
        } else {
            File(ctx.filesDir, filePath).bufferedReader().use { it.readText() }
        }
    }
}
