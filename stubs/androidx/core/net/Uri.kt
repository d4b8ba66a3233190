// Stand-in for androidx.core's Uri extensions (no served jar here): only toFile.
@file:JvmName("UriKt")
package androidx.core.net

import android.net.Uri
import java.io.File

/** The file of a file: uri. */
fun Uri.toFile(): File {
    require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
    return File(requireNotNull(path) { "Uri path is null: $this" })
}
