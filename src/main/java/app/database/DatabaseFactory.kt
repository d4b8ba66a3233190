/*
 * Opens the tracking SQLite database once a Context is available and records whether its file was
 * already on disk. initDatabase first fills the shared AppContextHolder context from GameBridge if
 * it is empty, then checks for the database file, then builds a TrackingDatabase over an
 * AndroidSqliteDriver. Callers read the two public fields afterwards, and database stays null when
 * no Context can be found.
 */
package app.database

import android.content.Context
import app.utils.AppContextHolder
import app.utils.CruxLogger
import crux.GameBridge
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import errors.ErrorLogger
import errors.report
import tracking.TrackingDb
import tracking.impl.schema

private const val TAG = "crux.DatabaseDriverFactory"
private const val DATABASE_NAME = "crux_tracking.db"

object DatabaseFactory {
    /**
     * Checked before the driver is built, so it tells whether the file was present before this
     * call rather than after opening.
     */
    var databaseExists: Boolean = false
    var database: TrackingDatabase? = null

    fun initDatabase() {
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        val context = AppContextHolder.context
        databaseExists = if (context != null) {
            try {
                val dbFile = context.getDatabasePath(DATABASE_NAME)
                CruxLogger.info(TAG, "databaseExists : dbFile => ${dbFile.exists()}")
                dbFile.exists()
            } catch (e: Exception) {
                ErrorLogger.log(
                    "Exception while checking database exists : Error => ",
                    e,
                    TAG
                )
                GameBridge.report(e)
                false
            }
        } else {
            // If context is null for some reason, assume the database does not exist.
            false
        }
        if (AppContextHolder.context == null) {
            AppContextHolder.context = GameBridge.instance.context as? Context
        }
        // With no Context here, database is left null instead of throwing, so callers must
        // null-check it.
        database = AppContextHolder.context?.let {
            TrackingDatabase(
                AndroidSqliteDriver(
                    schema = TrackingDb::class.schema,
                    context = it,
                    name = DATABASE_NAME
                )
            )
        }
    }
}
