package app.uid

import admon.mediation.AnalyticsDatabase
import app.util2.Logger2
import app.cash.sqldelight.db.SqlDriver
import com.russhwolf.settings.Settings

internal class HistoricalClient {
    lateinit var database: AnalyticsDatabase
    lateinit var primitiveSettings: Settings
    var isInitialized: Boolean = false
    private var driver: SqlDriver? = null

    /***
     * Handles the core initialization of the database helper: creates the
     * settings and the database when an activity is available
     */
    init {
        // With no activity both factories return null. database and primitiveSettings then stay
        // unset, and isInitialized stays false.
        try {
            /***
             * Initialize the settings, if available.
             */
            DatabaseFactory.createSettings()?.let { primitiveSettings = it }

            /***
             * Initialize the database driver and create the database classes
             */
            driver = DatabaseFactory.createDriver()
            driver?.let { database = AnalyticsDatabase(it) }

            /***
             * Mark the initialization to true once the database exists
             */
            isInitialized = ::database.isInitialized
        } catch (ex: Exception) {
            // An exception here leaves isInitialized false.
            Logger2.e("Feature:", "HistoricalClient: DataBaseHelper initialization", ex)
        }
    }


    companion object DatabaseMaintenance {

        /***
         * Truncates the user database, only call this when you want to do that
         */
        fun truncateDatabase() {
            // Deletes the whole database file rather than its rows.
            DatabaseFactory.truncateDatabaseNative()
        }
    }
}

/**
 * The database helper under the name FeatureController uses.
 */
internal typealias SessionConfig = HistoricalClient
