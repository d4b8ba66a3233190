/*
 * Extension functions on the AnalyticsDatabase class object return DataDatabaseImpl's schema and
 * build a new DataDatabaseImpl on a given driver.
 */
package data.db

import admon.mediation.AnalyticsDatabase
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.reflect.KClass

internal fun KClass<AnalyticsDatabase>.getSchema(): SqlSchema<QueryResult.Value<Unit>> =
    DataDatabaseImpl.Schema

internal fun KClass<AnalyticsDatabase>.newInstance(driver: SqlDriver): AnalyticsDatabase =
    DataDatabaseImpl(driver)
