/*
 * Finds a counter file for one user and source. It looks first for userId-source in the admon
 * directory, then for flutter-userId-source in an app_flutter folder beside the activity's files
 * directory, and returns the text of the first one it can read.
 */
package analytics3

import admon.mediation.ActivityHolder
import app.util2.FileManager
import app.util2.Logger2
import java.io.File

object MigrationFileReader {
    // Reads the counter file from the admon directory, falling back to the Flutter app directory.
    fun readFile(
        userId: Int,
        source: String,
    ): String {
        // Without an admon directory it returns empty and never tries the Flutter path.
        val admonDirectory = FileManager.admonDirectory ?: return ""
        val counterFile = File(admonDirectory, "$userId-$source")
        // Read errors are logged and fall through to the Flutter location.
        try {
            if (counterFile.exists()) return counterFile.readText()
        } catch (ex: Exception) {
            Logger2.e("Feature:", "HistoricalClient: MigrationManger readFile $userId-$source", ex)
        }

        // Throws if no activity is held.
        val activity = ActivityHolder.instance.activity!!
        val internalStorageDir = activity.filesDir
        val appFlutterDir =
            File(
                internalStorageDir.parent,
                "app_flutter",
            )
        val flutterFile =
            File(
                appFlutterDir,
                "flutter-$userId-$source",
            )
        try {
            if (flutterFile.exists()) return flutterFile.readText()
        } catch (ex: Exception) {
            Logger2.e(
                "Feature:",
                "HistoricalClient: MigrationManger readFile flutter-$userId-$source",
                ex,
            )
        }
        // Empty means both files are missing or both reads failed; callers can't tell which.
        return ""
    }
}
