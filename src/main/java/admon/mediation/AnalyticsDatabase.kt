package admon.mediation

import app.adunit.AggregatedAdUnitDataQueries
import app.adunit.AggregatedGameDataQueries
import app.adunit.AggregatedImpressionQueries
import app.adunit.ImpressionLevelQueries
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import data.db.getSchema
import data.db.newInstance

/**
 * Database that exposes the query groups for the stored ad and game data.
 */
interface AnalyticsDatabase : Transacter {

    /**
     * Returns the [AggregatedAdUnitDataQueries] of this database.
     */
    val aggregatedAdUnitDataQueries: AggregatedAdUnitDataQueries

    /**
     * Returns the [AggregatedGameDataQueries] of this database.
     */
    val aggregatedGameDataQueries: AggregatedGameDataQueries

    /**
     * Returns the [AggregatedImpressionQueries] of this database.
     */
    val aggregatedImpressionDataQueries: AggregatedImpressionQueries

    /**
     * Returns the [ImpressionLevelQueries] of this database.
     */
    val impressionLevelDataQueries: ImpressionLevelQueries

    /**
     * Redeclared from Transacter so the contract shows here. An override cannot redeclare
     * defaults, so callers get the inherited ones.
     */
    override fun transaction(noEnclosing: Boolean, body: TransactionWithoutReturn.() -> Unit)
    override fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: TransactionWithReturn<R>.() -> R): R

    companion object {
        /**
         * The getter runs on every access, so each read calls getSchema again instead of returning
         * a cached value.
         */
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = AnalyticsDatabase::class.getSchema()

        /**
         * Lets callers write AnalyticsDatabase(driver) to get an instance bound to that driver.
         */
        operator fun invoke(driver: SqlDriver): AnalyticsDatabase = AnalyticsDatabase::class.newInstance(driver)
    }
}
