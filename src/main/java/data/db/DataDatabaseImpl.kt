/*
 * Builds a SQLDelight database whose four query groups share one SqlDriver, and defines the schema
 * that creates its four tables and two indexes. DataDatabaseImpl gets transaction support from
 * TransacterImpl, and each query object is built from the same driver it receives, so all queries
 * and transactions go through one driver. Schema reports version 1. Its create step must run on an
 * empty database before any query is used. Its migrate step returns at once for any pair of
 * versions.
 */
package data.db

import admon.mediation.AnalyticsDatabase
import app.adunit.AggregatedAdUnitDataQueries
import app.adunit.AggregatedGameDataQueries
import app.adunit.AggregatedImpressionQueries
import app.adunit.ImpressionLevelQueries
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The constructor's driver goes both to the TransacterImpl superclass and to each of the four
 * query objects below, so a transaction opened here covers statements issued by any of them.
 */
internal class DataDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), AnalyticsDatabase {
    override val aggregatedAdUnitDataQueries: AggregatedAdUnitDataQueries = AggregatedAdUnitDataQueries(driver)

    override val aggregatedGameDataQueries: AggregatedGameDataQueries = AggregatedGameDataQueries(driver)

    override val aggregatedImpressionDataQueries: AggregatedImpressionQueries = AggregatedImpressionQueries(driver)

    override val impressionLevelDataQueries: ImpressionLevelQueries = ImpressionLevelQueries(driver)

    /**
     * Each execute call in create passes a null identifier and zero bound parameters. The
     * statements are therefore not kept in the driver's statement cache, and they take no
     * arguments.
     */
    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        override val version: Long
            get() = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // The composite key allows one row per adUnitName for each midNightTimeStamp value, so
            // two ad units over three distinct stamps give at most six rows.
            driver.execute(
                null,
                """
                |CREATE TABLE AdUnitData (
                |    adUnitName TEXT NOT NULL,
                |    midNightTimeStamp INTEGER NOT NULL,
                |    requestCount INTEGER NOT NULL,
                |    loadCount INTEGER NOT NULL,
                |    loadFailCount INTEGER NOT NULL,
                |    PRIMARY KEY (adUnitName, midNightTimeStamp)
                |)
                """.trimMargin(),
                0,
            )
            // This table is keyed on midNightTimeStamp alone, so a second insert with a stamp that
            // already exists violates the primary key.
            driver.execute(
                null,
                """
                |CREATE TABLE AggregatedGameData (
                |    midNightTimeStamp INTEGER NOT NULL,
                |    puzzleCount INTEGER NOT NULL,
                |    puzzleClearTime INTEGER NOT NULL,
                |    walletBalance INTEGER NOT NULL,
                |    PRIMARY KEY (midNightTimeStamp)
                |)
                """.trimMargin(),
                0,
            )
            // A row is unique per combination of the five key columns. adType, gamePlacement and
            // mediationSource are stored as integers, while revenueSum is a REAL that accumulates
            // per row.
            driver.execute(
                null,
                """
                |CREATE TABLE AggregatedImpressionData (
                |    midNightTimeStamp INTEGER NOT NULL,
                |    adType INTEGER NOT NULL,
                |    gamePlacement INTEGER NOT NULL,
                |    mediationSource INTEGER NOT NULL,
                |    adUnitName TEXT NOT NULL,
                |    revenueSum REAL NOT NULL,
                |    countOfImpressions INTEGER NOT NULL,
                |    clicks INTEGER NOT NULL,
                |    PRIMARY KEY (midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName)
                |)
                """.trimMargin(),
                0,
            )
            // timeStamp defaults to the current Unix time in seconds through strftime('%s','now').
            // Because it is part of the key, two default-stamped inserts with the same adType in
            // the same second share a key. WITHOUT ROWID makes that composite key the table's
            // storage key.
            driver.execute(
                null,
                """
                |CREATE TABLE ImpressionLevelData (
                |    adType INTEGER NOT NULL,
                |    gamePlacement INTEGER NOT NULL,
                |    mediationSource INTEGER NOT NULL,
                |    revenue REAL NOT NULL,
                |    timeStamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
                |    PRIMARY KEY(timeStamp, adType)
                |) WITHOUT ROWID
                """.trimMargin(),
                0,
            )
            // Both indexes order their time column descending, which matches lookups that read the
            // newest stamps first.
            driver.execute(
                null,
                """
                |CREATE INDEX AggregatedImpressionData_midNightTimeStamp_idx ON AggregatedImpressionData (midNightTimeStamp DESC)
                """.trimMargin(),
                0,
            )
            driver.execute(
                null,
                """
                |CREATE INDEX ImpressionLevelData_timeStamp_idx ON ImpressionLevelData (timeStamp DESC)
                """.trimMargin(),
                0,
            )
            // QueryResult.Unit reports that creation finished synchronously with no value to
            // return.
            return QueryResult.Unit
        }

        // Only one schema version exists, so there is nothing to migrate.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
