/*
 * Defines the tracking database's schema for SQLDelight. create builds the two row tables with an
 * identical layout, then the metadata table. migrate runs no SQL, and with version fixed at 1 no
 * step alters tables after they are created.
 */
package tracking.impl

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.reflect.KClass
import tracking.TrackingDb

/**
 * The tables the queries of app.tracking2 read and write: the tracked rows, the filtered rows,
 * and the one metadata row (id 1).
 */
object TrackingDbSchema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
        get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
        // The same five columns serve both the main and the filtered rows.
        for (table in listOf("tracking_data", "filtered_tracking")) {
            // A null identifier leaves the statement uncached, and the trailing 0 says it binds no
            // parameters.
            driver.execute(
                null,
                """
                |CREATE TABLE $table (
                |    id INTEGER PRIMARY KEY,
                |    trackId INTEGER NOT NULL,
                |    dataHash TEXT NOT NULL,
                |    b TEXT NOT NULL,
                |    rid TEXT NOT NULL
                |)
                """.trimMargin(),
                0,
            )
        }
        // Every column is NOT NULL with no default, so each insert must supply every value.
        driver.execute(
            null,
            """
            |CREATE TABLE tracking_meta (
            |    id INTEGER PRIMARY KEY,
            |    lastSync INTEGER NOT NULL,
            |    localLastSync INTEGER NOT NULL,
            |    origin INTEGER NOT NULL,
            |    trackingIndex INTEGER NOT NULL,
            |    trFilterExclIndex INTEGER NOT NULL,
            |    lastSyncedTrackingIndex INTEGER NOT NULL,
            |    lastSyncedFilteredTrackingIndex INTEGER NOT NULL
            |)
            """.trimMargin(),
            0,
        )
        return QueryResult.Unit
    }

    /**
     * Runs no SQL and invokes none of the callbacks, whatever versions it is given.
     */
    override fun migrate(
        driver: SqlDriver,
        oldVersion: Long,
        newVersion: Long,
        vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
}

val KClass<TrackingDb>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = TrackingDbSchema
