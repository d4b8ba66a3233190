/*
 * Builds the SQLDelight Android driver and the SharedPreferences-backed settings from the activity
 * held by ActivityHolder, and deletes that database file. Each call needs a current activity:
 * without one, both create methods return null and the delete does nothing.
 */
package app.uid

import admon.mediation.ActivityHolder
import admon.mediation.AnalyticsDatabase
import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings

internal object DatabaseFactory {

    fun createDriver(): SqlDriver? {
        val activity = ActivityHolder.getInstance().activity ?: return null
        return AndroidSqliteDriver(
            AnalyticsDatabase.Schema,
            activity,
            "admonData.db"
        )
    }

    fun createSettings(): Settings? {
        val activity = ActivityHolder.getInstance().activity ?: return null
        return SharedPreferencesSettings(
            activity.getSharedPreferences(
                "admon",
                Context.MODE_PRIVATE
            )
        )
    }

    fun truncateDatabaseNative() {
        ActivityHolder.getInstance().activity?.run {
            // This name must match the one given to the driver in createDriver, or the delete
            // misses the file.
            deleteDatabase("admonData.db")
        } ?: return
    }
}
