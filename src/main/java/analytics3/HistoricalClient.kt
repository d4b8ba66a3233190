/*
 * Keeps a device's ad, puzzle, crash and purchase history and answers look-back queries over it.
 * Per-impression and per-day aggregates live in the SQL tables behind AnalyticsDatabase and are
 * mostly read and written on Dispatchers.IO. Puzzle clears, daily crash entries and user purchase
 * data sit in memory and are written to Settings as JSON only when saveData runs. An ad impression
 * flows through updateForAdImpression into an impression-level row, a daily aggregate row and a
 * lifetime row, and the read methods sum or average those rows over a day range. Many methods
 * catch and log their own exceptions and return a fallback such as -1, 0 or an empty collection.
 */
package analytics3

import admon.mediation.AdmonMediation
import admon.mediation.AnalyticsDatabase
import app.util2.AdmonAdUtils
import app.util2.Logger2
import com.russhwolf.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import storage.DatabaseManager
import kotlin.math.min

/**
 * Built from the database that holds every table touched here and the Settings store that backs
 * the three in-memory collections. Construction reads that store once.
 */
class HistoricalClient(
    private val database: AnalyticsDatabase,
    private val settings: Settings
) {

    /**
     * Held only by upsertAdUnitData, so two calls of that method cannot both find no row for today
     * and both insert one.
     */
    private val impressionMutex = Mutex()
    /**
     * Held only by updateAggregatedImpressionData around impressionUpsertJob, so that job's
     * read-then-insert-or-increment is not interleaved with another call of the same method.
     * updateAggregatedValuesForImpression does not take it.
     */
    private val aggregatedMutex = Mutex()
    /**
     * Guards puzzleClears in upsertPuzzleClearData, updateInterstitialSeenOnPuzzleClear and
     * saveData. Mutex is not reentrant, so calling either blocking method from code that already
     * holds it would wait forever.
     */
    private val puzzleMutex = Mutex()


    /**
     * upsertPuzzleClearData puts the newest clear at index 0, while migratePuzzleData appends
     * older entries at the end. Both add paths trim once the size reaches 100.
     */
    private var puzzleClears: MutableList<PuzzleClearData>
    /**
     * One CrashesData per day. createNewDauData puts today's entry at index 0, so methods that
     * take the first N entries read the N newest days. migrateCrashesData appends at the end
     * instead.
     */
    private var dauEntries: MutableList<CrashesData>
    /**
     * When nothing is stored it starts with timestamp -1, both flags false, zero lifetime revenue
     * and an empty per-day map.
     */
    private var userData: UserData

    /**
     * A missing key falls back to an empty list or default user data. decodeFromString is not
     * wrapped in a try here, so malformed stored JSON makes the constructor throw.
     */
    init {
        // The key strings must match those written in saveData, or saved data is not found on the
        // next start.
        val savedData = settings.getStringOrNull("PUZZLE_CLEARS_DATA_STORE")
        puzzleClears = mutableListOf()
        if (savedData != null)
            puzzleClears = Json.decodeFromString<List<PuzzleClearData>>(
                savedData
            ).toMutableList()


        val savedCrashesData = settings.getStringOrNull("CRASHES_DATA_STORE")
        dauEntries = mutableListOf()
        if (savedCrashesData != null)
            dauEntries = Json.decodeFromString<List<CrashesData>>(
                savedCrashesData
            ).toMutableList()

        val savedUserData = settings.getStringOrNull("USER_DATA_STORE")
        userData =
            if (savedUserData != null)
                Json.decodeFromString<UserData>(
                    savedUserData
                )
            else
                UserData(-1, false, false, 0.0, mutableMapOf())

    }

    /**
     * Sets how many impression-level rows are kept per ad type, placement and source before
     * updateImpressionLevelData calls the trimming query. Ad type 2 gets 500 and every other type
     * gets 100.
     */
    fun getRecordLimit(adType: Int): Int {
        if (adType == 2)
            return 500
        return 100
    }

    /**
     * Runs impressionUpsertJob on the IO dispatcher while holding aggregatedMutex. The lock is
     * taken outside the try, and withLock releases it even when the job throws and the error is
     * logged.
     */
    suspend fun updateAggregatedImpressionData(impressionData: ImpressionData2) {
        aggregatedMutex.withLock {
            try {

                withContext(Dispatchers.IO) {
                    impressionUpsertJob(impressionData)
                }
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: upsertDayLevelData: Data: $impressionData", e)
            }
        }
    }

    /**
     * Inserts a lifetime row seeded from this impression with a count of 1 when none exists for
     * the type, placement and source. Otherwise it calls updateLifetime with the same revenue,
     * count and clicks. Errors are logged, not thrown.
     */
    suspend fun upsertLifetimeData(impressionData: ImpressionData2) {
        try {
            withContext(Dispatchers.IO) {
                val latestLifetimeData =
                    database.aggregatedImpressionDataQueries.getLifetime(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource
                    )
                        .executeAsOneOrNull()

                // A row that exists but has a null revenueSum is handled like a missing row and
                // goes to insertLifetime.
                if (latestLifetimeData?.revenueSum == null) {
                    database.aggregatedImpressionDataQueries.insertLifetime(
                        impressionData.revenue,
                        1L,
                        impressionData.clicks,
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource
                    )
                } else {
                    database.aggregatedImpressionDataQueries.updateLifetime(
                        impressionData.revenue,
                        1L,
                        impressionData.clicks,
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: upsertLifetimeData: Data: $impressionData", e)
        }

    }

    /**
     * Deletes rows older than a cutoff from the day-level impression, game and ad-unit tables. It
     * has no try, so a database error reaches the caller.
     */
    suspend fun clearPreviousData() {
        withContext(Dispatchers.IO) {
            // getDMinusNthDayMidnightTimestamp is called with 28, and the result is the cutoff for
            // all three deletes. The game-table query also receives 100.
            val dMinus27thDayMidnightTimestamp = AdmonAdUtils.getDMinusNthDayMidnightTimestamp(28L)
            database.aggregatedImpressionDataQueries.deletePreviousData(
                dMinus27thDayMidnightTimestamp
            )
            database.aggregatedGameDataQueries.deletePreviousData(
                dMinus27thDayMidnightTimestamp,
                100L
            )
            database.aggregatedAdUnitDataQueries.deletePreviousData(
                dMinus27thDayMidnightTimestamp
            )
        }
    }

    /**
     * Makes sure dauEntries starts with a zero-crash entry for the current UTC midnight. It does
     * nothing when the head already matches, so repeated calls on one day add only one entry.
     */
    fun createNewDauData() {
        // Only index 0 is compared, so an entry for today further down the list does not stop a
        // new head entry.
        if (dauEntries.size == 0 || dauEntries[0].midNightTimeStamp != AdmonAdUtils.midnightUtcTimestamp) {
            val newEntry =
                CrashesData(midNightTimeStamp = AdmonAdUtils.midnightUtcTimestamp, crashesCount = 0)
            dauEntries.add(0, newEntry)

            // The oldest entry is dropped once the list reaches 100, so a list of 99 grows to 100
            // and falls back to 99.
            if (dauEntries.size >= 100) {
                dauEntries.removeLastOrNull()
            }
        }
    }


    /**
     * Sums revenue, impressions and clicks over every day-aggregate row the query returns for one
     * type, placement and source. The parameters are declared toDay, fromDay but are passed to the
     * query as fromDay, toDay. For example, rows with revenue 0.5 and 0.25, impressions 3 and 2
     * and clicks 1 and 0 give "0.75", "1" and "5". On any exception it returns an empty map, so
     * callers must handle missing keys.
     */
    suspend fun getAggregatedDataLastNDays(
        toDay: Long,
        fromDay: Long,
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long
    ): Map<String, String> {
        try {

            return withContext(Dispatchers.IO) {
                val records = database.aggregatedImpressionDataQueries.getLatestNDaysData(
                    adType,
                    gamePlacement,
                    mediationSource,
                    fromDay,
                    toDay,
                ).executeAsList()

                var revenueSum = 0.0
                var clicks = 0
                var impressions = 0

                for (record in records) {
                    revenueSum += record.revenueSum
                    // Counts arrive as Long and are narrowed to Int before summing.
                    impressions += record.countOfImpressions.toInt()
                    clicks += record.clicks.toInt()
                }
                mapOf(
                    "revenue_sum" to revenueSum.toString(),
                    "clicks" to clicks.toString(),
                    "imps" to impressions.toString(),
                )
            }


        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getAdRevenueSumLastNDays", e)
        }
        // Reached only after a logged failure, giving a map with none of the three keys.
        return mutableMapOf()
    }

    /**
     * Passes impressionCount to getNImpressionRevenueAverage and returns its average_revenue
     * column. It returns -1.0 when the query yields no row or throws, so -1.0 is a sentinel, not a
     * revenue.
     */
    suspend fun getAverageRevenueNImps(
        adType: Long, gamePlacement: Long,
        mediationSource: Long,
        impressionCount: Long
    ): Double {
        try {
            return withContext(Dispatchers.IO) {
                val data = database.impressionLevelDataQueries.getNImpressionRevenueAverage(
                    adType,
                    gamePlacement,
                    mediationSource,
                    impressionCount
                ).executeAsOneOrNull()
                data?.average_revenue ?: -1.0
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getAverageRevenueNImps", e)
        }
        return -1.0
    }

    /**
     * Counts the game-data rows returned for the day range. It runs on the caller's thread without
     * a dispatcher switch or try, so the caller waits for the query and receives any error.
     */
    fun getDauDaysLastNDays(fromDay: Long, toDay: Long): Int {
        return database.aggregatedGameDataQueries.getLatestNDaysData(
            fromDay,
            toDay,
        ).executeAsList().size
    }

    /**
     * Adds the in-memory per-day purchase sums whose midnight key lies in the closed range
     * fromDay..toDay. For example, D1 = 1.99 and D2 = 4.99 with fromDay D1 and toDay D2 give 6.98,
     * and an empty map gives 0.0.
     */
    fun getIapSumLastNDays(fromDay: Long, toDay: Long): Double {
        try {

            var sum = 0.0
            for (dayTimestamp in userData.dayLevelIapSum.keys) {
                if (dayTimestamp >= fromDay && dayTimestamp <= toDay)
                    // The key comes from iterating this same map, so the lookup finds a value
                    // unless the map is changed during the loop; that change throws, and the catch
                    // returns 0.0.
                    sum += userData.dayLevelIapSum[dayTimestamp]!!
            }

            return sum
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getIapSumLastNDays", e)
        }
        return 0.0
    }

    /**
     * Returns the stored impression-level row count for the key, or -1 when the query yields
     * nothing or fails. Callers must keep -1 apart from a real 0.
     */
    suspend fun getImpressionCount(
        adType: Long, gamePlacement: Long,
        mediationSource: Long
    ): Int {
        try {
            return withContext(Dispatchers.IO) {
                val data = database.impressionLevelDataQueries.getRecordCount(
                    adType,
                    gamePlacement,
                    mediationSource
                ).executeAsOneOrNull()
                data?.toInt() ?: -1
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getImpressionCount", e)
        }
        return -1
    }

    /**
     * Passes the current local midnight to the query and returns its MAX column. A result of 0
     * means either that no row was found or that the query failed.
     */
    suspend fun getLastDauMidNightTimeStamp(): Long {
        try {
            return withContext(Dispatchers.IO) {
                val data = database.aggregatedGameDataQueries.getLastDauDayTimeStamp(
                    AdmonAdUtils.midnightTimestamp
                ).executeAsOneOrNull()
                data?.MAX ?: 0L
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getLastDauMidNightTimeStamp", e)
        }
        return 0L
    }

    /**
     * Has three outcomes. It returns null when no lifetime row exists, or the row's values with
     * each null column shown as "0". If the query throws, it returns the pre-filled map of three
     * "0" strings, which looks the same as a real all-zero row.
     */
    suspend fun getLifetimeData(
        adType: Long, gamePlacement: Long,
        mediationSource: Long
    ): Map<String, String>? {

        val response = mutableMapOf(
            Pair("revenue_sum", "0"), Pair("clicks", "0"), Pair(
                "imps", "0"
            )
        )

        try {
            return withContext(Dispatchers.IO) {
                // return@withContext null leaves only the IO block, and the outer return then
                // hands that null to the caller.
                val lifetimeData =
                    database.aggregatedImpressionDataQueries.getLifetime(
                        adType,
                        gamePlacement,
                        mediationSource
                    ).executeAsOneOrNull() ?: return@withContext null

                response["revenue_sum"] = lifetimeData.revenueSum?.toString() ?: "0"
                response["clicks"] = lifetimeData.clicks?.toString() ?: "0"
                response["imps"] = lifetimeData.countOfImpressions?.toString() ?: "0"
                return@withContext response
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getLifetimeData", e)
        }
        return response
    }


    /**
     * Sums puzzleClearTime and puzzleCount over the game rows in the day range and returns (count,
     * time). For example, rows (2 puzzles, 90) and (1 puzzle, 40) give (3, 130). The parameters
     * are declared toDay, fromDay and passed swapped, and errors give (0, 0).
     */
    suspend fun getPuzzleClearDetailsLastNDays(
        toDay: Long,
        fromDay: Long
    ): Pair<Long, Long> {
        try {

            return withContext(Dispatchers.IO) {
                val records = database.aggregatedGameDataQueries.getLatestNDaysData(
                    fromDay,
                    toDay
                ).executeAsList()

                var timeSum = 0L
                var countSum = 0L

                for (record in records) {
                    timeSum += record.puzzleClearTime
                    countSum += record.puzzleCount

                }
                Pair(countSum, timeSum)
            }

        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getPuzzleClearDetailsLastNDays", e)
        }
        return Pair(0, 0)
    }

    /**
     * Keeps only the revenue field of each row from getNImpressionsOfType, in query order. An
     * empty list means either no rows or a logged failure.
     */
    suspend fun getRevenueLatestNImps(
        adType: Long, gamePlacement: Long,
        mediationSource: Long,
        impressionCount: Long
    ): List<Double> {
        try {
            return withContext(Dispatchers.IO) {
                val data = database.impressionLevelDataQueries.getNImpressionsOfType(
                    adType,
                    gamePlacement,
                    mediationSource,
                    impressionCount
                ).executeAsList()
                val revenueData: MutableList<Double> = mutableListOf()
                for (impData in data) {
                    revenueData.add(impData.revenue)
                }
                revenueData
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: getRevenueLatestNImps", e)
        }
        return mutableListOf()
    }

    /**
     * Gives the number of daily crash entries held, not a sum of crashes.
     */
    fun getTotalCrashesEntries(): Int {
        return dauEntries.size
    }

    /**
     * The days among the newest dauDays DAU entries that had a crash.
     */
    fun getTotalCrashDaysForDauDays(dauDays: Int): Int = dauEntries.take(maxOf(dauDays, 0)).count { it.crashesCount > 0 }

    /**
     * Sums crashesCount over the first dauDays entries, clamped to the list size. A dauDays of 0
     * or less gives 0 because the range is empty. For example, counts [2, 0, 1, 5] with dauDays 3
     * give 3.
     */
    fun getTotalCrashesForDauDays(dauDays: Int): Int {
        val countToCheck = min(dauDays, dauEntries.size)
        var totalCrashes = 0;
        for (i in 0 until countToCheck) {
            totalCrashes += dauEntries[i].crashesCount
        }
        return totalCrashes
    }

    /**
     * Like the two getters below, it reads in-memory userData, so it reflects setUserData and
     * updateUserPurchase before saveData persists them.
     */
    fun getTotalIapRev(): Double {
        return userData.lifetimeIapRevenueSum
    }

    fun getUserPayerStatus(): Boolean {
        return userData.isUserPayer
    }

    fun getUserSubscriptionStatus(): Boolean {
        return userData.isUserSubscriber
    }

    /**
     * Copies per-day revenue and impression totals into the day-aggregate table under
     * AD_TYPE_VIDEO, GAME_PLACEMENT_ALL and MEDIATION_SOURCE_ALL, with clicks 0 and an empty
     * ad-unit name. Days on or after migrationEndDate are skipped. Rows are inserted without
     * checking for existing ones.
     */
    suspend fun migrateAggregatedImpressionData(
        aggregatedImpressionData: Map<Long, Pair<Number, Number>>,
        migrationEndDate: Long
    ) {
        try {
            withContext(Dispatchers.IO) {
                aggregatedImpressionData.forEach { (timestamp, data) ->
                    if (timestamp < migrationEndDate) {
                        database.aggregatedImpressionDataQueries.insert(
                            data.first.toDouble(),
                            data.second.toLong(),
                            0,
                            timestamp,
                            AD_TYPE_VIDEO,
                            GAME_PLACEMENT_ALL,
                            MEDIATION_SOURCE_ALL,
                            ""
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: migrateAggregatedImpressionData", e)
        }

    }

    /**
     * For each index present in both last100PuzzleType and last100PuzzleClearTime, it inserts a
     * lifetime row with zero revenue, count 1 and that clear time under AD_TYPE_PUZZLE. It then
     * writes one game row for today holding the list size and the integer mean of the clear times.
     */
    suspend fun migrateAggregatedPuzzleData(migrationData: HistoricalClientData) {
        try {
            withContext(Dispatchers.IO) {
                val puzzleClearData = migrationData.last100PuzzleType
                // The puzzle-type list is iterated only for its indices, and an index past the
                // clear-time list is skipped.
                puzzleClearData.forEachIndexed { index, data ->
                    if (index >= migrationData.last100PuzzleType.size || index >= migrationData.last100PuzzleClearTime.size)
                        return@forEachIndexed

                    database.aggregatedImpressionDataQueries.insertLifetime(
                        0.0,
                        1L,
                        migrationData.last100PuzzleClearTime[index].toLong(),
                        AD_TYPE_PUZZLE,
                        GAME_PLACEMENT_GAME_START,
                        MEDIATION_SOURCE_ALL,
                    )
                }

                val toDay = AdmonAdUtils.midnightTimestamp

                // Calculate average clear interval time
                var totalTime = 0L
                for (count in 0 until migrationData.last100PuzzleClearTime.size) {
                    totalTime += migrationData.last100PuzzleClearTime[count]
                }

                // This is Long division, so the mean truncates: times 30, 45 and 50 give 125 / 3 =
                // 41. An empty clear-time list throws ArithmeticException here, the catch logs it,
                // and no game row is written.
                val averageClearTime = totalTime / migrationData.last100PuzzleClearTime.size

                database.aggregatedGameDataQueries.insert(
                    toDay,
                    migrationData.last100PuzzleClearTime.size.toLong(),
                    averageClearTime,
                    0L
                )
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: migrateAggregatedPuzzleData", e)
        }

    }

    /**
     * Appends migrated (timestamp, count) pairs at the end of dauEntries, converting each first
     * value with convertToMilliSeconds. It runs on the caller's thread and does not save.
     */
    fun migrateCrashesData(historicCrashesData: List<Pair<Number, Number>>) {
        try {
            // Continue migrating Crashes data
            for (crashesEntry in historicCrashesData) {
                val newEntry =
                    CrashesData(
                        AdmonAdUtils.convertToMilliSeconds(
                            crashesEntry.first.toInt()
                        ), crashesEntry.second.toInt()
                    )
                dauEntries.add(newEntry)

                // When an append brings the list to 100, the entry just added is the last one, so
                // removeLastOrNull drops it and the loop stops. The list ends at 99 entries and
                // the rest of the input is ignored.
                if (dauEntries.size >= 100) {
                    dauEntries.removeLastOrNull()
                    break
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: migrateCrashesData", e)
        }

    }

    /**
     * Inserts each revenue as its own video, all-placement, all-source impression-level row. All
     * rows share one timestamp, and no check for existing rows is made.
     */
    suspend fun migrateImpsData(revenueData: List<Double>, timeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                revenueData.forEach { data ->
                    database.impressionLevelDataQueries.insert(
                        AD_TYPE_VIDEO,
                        GAME_PLACEMENT_ALL,
                        MEDIATION_SOURCE_ALL,
                        data,
                        timeStamp
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: migrateImpsData", e)
        }

    }

    /**
     * Appends history entries at the end of puzzleClears for each index present in all three
     * lists, reading a relation value of 1 as interstitial shown. It does not take puzzleMutex and
     * does not save.
     */
    fun migratePuzzleData(migrationData: HistoricalClientData) {
        try {
            // Continue migrating puzzle clear data
            var itemToMigrateLength = migrationData.last100PuzzleType
            itemToMigrateLength.forEachIndexed { index, data ->
                if (index >= migrationData.last100PuzzleType.size || index >= migrationData.last100PuzzleClearTime.size || index >= migrationData.last100PuzzleClearInterstitialRelation.size)
                    return@forEachIndexed
                val newEntry =
                    PuzzleClearData(
                        migrationData.last100PuzzleType[index], migrationData.last100PuzzleClearTime[index],
                        migrationData.last100PuzzleClearInterstitialRelation[index].toInt() == 1
                    )
                puzzleClears.add(newEntry)

                // On reaching 100, the entry just appended is removed and return exits
                // migratePuzzleData itself, not just this iteration, so the remaining input is
                // skipped.
                if (puzzleClears.size >= 100) {
                    puzzleClears.removeLastOrNull()
                    return
                }


            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: migratePuzzleData", e)
        }

    }

    /**
     * Clears crash entries in memory only; Settings keeps the old list until saveData runs.
     */
    fun resetCrashesDataForUser() {
        dauEntries.clear()
    }

    /**
     * Truncates the database and empties both in-memory lists, then saves, so the stored lists
     * become empty too. userData is not reset and is saved as it is.
     */
    fun resetHistoricData() {
        DatabaseManager.truncateDatabase()
        puzzleClears.clear()
        dauEntries.clear()
        saveData()
    }

    /**
     * Writes all three in-memory stores as JSON under the keys read by init. runBlocking blocks
     * the calling thread until puzzleMutex is free and the writes finish. Errors are logged along
     * with the crash list.
     */
    fun saveData() {
        try {
            runBlocking {
                puzzleMutex.withLock {
                    settings.putString(
                        "PUZZLE_CLEARS_DATA_STORE", Json.encodeToString(puzzleClears)
                    )
                    settings.putString("USER_DATA_STORE", Json.encodeToString(userData))
                    settings.putString(
                        "CRASHES_DATA_STORE", Json.encodeToString(dauEntries)
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: saveData getting null in crashes: ${dauEntries}", e)
        }
    }

    /**
     * The payer and subscriber flags are overwritten, but the purchase timestamp and lifetime
     * revenue only ever rise. For example, stored revenue 10.0 stays 10.0 for an argument of 7.5
     * and becomes 12.0 for 12.0. The changes stay in memory until saveData.
     */
    fun setUserData(
        userIsPayer: Boolean,
        lifetimeIapRevenue: Double,
        lastPurchaseTimeStamp: Long,
        isUserSubscriber: Boolean
    ) {
        userData.isUserPayer = userIsPayer
        userData.isUserSubscriber = isUserSubscriber
        if (userData.lastPurchaseTimeStamp < lastPurchaseTimeStamp)
            userData.lastPurchaseTimeStamp = lastPurchaseTimeStamp
        if (userData.lifetimeIapRevenueSum < lifetimeIapRevenue)
            userData.lifetimeIapRevenueSum = lifetimeIapRevenue
    }

    /**
     * Passes 100 to each table's get query and logs the results, the user data and the
     * puzzle-clear list.
     */
    suspend fun showAllImpressionData() {
        try {
            withContext(Dispatchers.IO) {
                val impressionData =
                    database.impressionLevelDataQueries.get(100)
                        .executeAsList()
                Logger2.d("Feature:", "HistoricalClient: impression Historical data: $impressionData")

                val aggregatedData = database.aggregatedImpressionDataQueries.get(100).executeAsList()
                Logger2.d("Feature:", "HistoricalClient: aggregate Historical data: $aggregatedData")

                val aggregatedPuzzleData = database.aggregatedGameDataQueries.get(100).executeAsList()
                Logger2.d("Feature:", "HistoricalClient: aggregate puzzle data: $aggregatedPuzzleData")

                val aggregatedAdUnitData = database.aggregatedAdUnitDataQueries.get(100).executeAsList()
                Logger2.d("Feature:", "HistoricalClient: aggregate adUnit data: $aggregatedAdUnitData")

                Logger2.d("Feature:", "HistoricalClient: user data: $userData")
                Logger2.d("Feature:", "HistoricalClient: aggregate puzzleClearData: $puzzleClears")


            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: showAllImpressionData", e)
        }
    }


    /**
     * Applies caller-given revenue, impression and click deltas through impressionUpdateJob on IO,
     * without aggregatedMutex. The job takes its arguments as clicks, revenue, count, which is a
     * different order from this method.
     */
    suspend fun updateAggregatedValuesForImpression(
        impressionData: ImpressionData2,
        deltaRevenue: Double,
        deltaImpressionCount: Long,
        deltaClickCount: Long
    ) {
        try {
            withContext(Dispatchers.IO) {
                impressionUpdateJob(impressionData, deltaClickCount, deltaRevenue, deltaImpressionCount)
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: updateAggregatedValuesForImpression: Data: $impressionData", e)
        }
    }

    /**
     * If an entry for the given midnight exists, its crash count is replaced, not added to.
     * Otherwise nothing is stored; instead, a tracking event reports this count and timestamp plus
     * every held entry's count. An empty list returns at once with no event.
     */
    fun updateCrashesData(timeStampNightInMillis: Long, crashesCount: Int) {

        if (dauEntries.size == 0)
            return

        for (i in 0 until dauEntries.size) {
            if (dauEntries[i].midNightTimeStamp == timeStampNightInMillis) {
                dauEntries[i].crashesCount = crashesCount
                return
            }
        }

        // For example, crashesCount 3 at timestamp T gives "3@T", and held counts 0, 2 and 1 give
        // "0@2@1".
        val currentCrashesEntry = crashesCount.toString() + "@" + timeStampNightInMillis
        val crashesEntries = dauEntries.joinToString(
            separator = "@"
        ) { it.crashesCount.toString() }


        val currentPhase =
            (AdmonMediation.instance.applicationData.currentPhase.toString())
        // The previous phase is filled only when phaseLogicToRun is 2, so the last field is either
        // current@@previous or current@@ with nothing after.
        val previousPhase =
            (if (AdmonMediation.instance.applicationData.phaseLogicToRun == 2)
                AdmonMediation.instance.applicationData.previousPhase.toString() else "")
        AdmonMediation.instance.mediation.track(
            "ad_crashes_bounce",
            "firebase_validation",
            "selective_de_init",
            currentCrashesEntry,
            crashesEntries,
            "",
            "$currentPhase@@$previousPhase"
        )
    }


    /**
     * Runs the impression-level row first, then the day aggregate, then the lifetime row. Each
     * step catches its own exceptions, so a failure in one does not stop the next.
     */
    suspend fun updateForAdImpression(impressionData: ImpressionData2) {
        // Add new impression
        updateImpressionLevelData(impressionData)
        updateAggregatedImpressionData(impressionData)
        upsertLifetimeData(impressionData)

    }

    /**
     * Asks the database to trim when over the limit, then inserts the impression unless a row with
     * the same type, placement, source and timestamp exists.
     */
    suspend fun updateImpressionLevelData(impressionData: ImpressionData2) {
        try {
            withContext(Dispatchers.IO) {
                // Check if data limit is reached and delete if its reached max
                val dataLimit = getRecordLimit(impressionData.adType.toInt())

                val count =
                    database.impressionLevelDataQueries.getRecordCount(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource
                    ).executeAsOneOrNull()
                // The count is read before this insert and compared with >, so with limit 100 the
                // trim call first happens when 101 rows already exist.
                if (count != null && count > dataLimit) {
                    database.impressionLevelDataQueries.checkImpressionLimit(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource
                    )
                }

                // Insert the impression only if it is not stored yet
                val lastData =
                    database.impressionLevelDataQueries.getImpression(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource,
                        impressionData.timeStamp
                    )
                        .executeAsOneOrNull()

                // A timestamp match counts as the same impression, so nothing is inserted and a
                // debug event carries the impression's text.
                if (lastData == null) {
                    database.impressionLevelDataQueries.insert(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource,
                        impressionData.revenue,
                        impressionData.timeStamp
                    )
                } else {
                    AdmonMediation.instance.mediation.trackDebug(
                        "historic_debug", "impression_already_present", impressionData.toString(),
                        "", "", ""
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: updateImpressionLevelData: Data: $impressionData", e)
        }
    }

    /**
     * Marks only the newest clear at index 0 and leaves an empty list alone. runBlocking holds the
     * caller until puzzleMutex is free.
     */
    fun updateInterstitialSeenOnPuzzleClear() {
        runBlocking {
            puzzleMutex.withLock {
                if (puzzleClears.size >= 1) {
                    // Mark only the latest puzzle clear as having shown an interstitial
                    puzzleClears[0].isInterstitialShown = true
                }
            }
        }
    }

    /**
     * Records one purchase in memory. It sets the payer flag and the timestamp to now, then adds
     * the revenue to the lifetime sum and to today's local-midnight bucket. For example, a
     * lifetime sum of 4.99 plus 2.00 gives 6.99, and a second 2.00 the same day brings the bucket
     * to 4.00. A non-subscription purchase leaves the subscriber flag unchanged, and nothing
     * persists until saveData.
     */
    fun updateUserPurchase(purchaseRevenue: Double, isSubscriptionPurchase: Boolean) {
        userData.lastPurchaseTimeStamp = AdmonAdUtils.currentTimestamp
        userData.isUserPayer = true
        userData.lifetimeIapRevenueSum = userData.lifetimeIapRevenueSum + purchaseRevenue
        val timeStampNightInMillis = AdmonAdUtils.midnightTimestamp
        userData.dayLevelIapSum[timeStampNightInMillis] =
            (userData.dayLevelIapSum[timeStampNightInMillis] ?: 0.0) + purchaseRevenue
        if (isSubscriptionPurchase) {
            userData.isUserSubscriber = true
        }
    }


    /**
     * Makes sure a zero-filled ad-unit row exists for today's local midnight and leaves an
     * existing row unchanged. adType, gamePlacement and mediationSource appear only in the error
     * log.
     */
    suspend fun upsertAdUnitData(
        adUnitId: String,
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long
    ) {
        impressionMutex.withLock {
            try {
                withContext(Dispatchers.IO) {
                    val today = AdmonAdUtils.midnightTimestamp
                    val latestDataForDay =
                        database.aggregatedAdUnitDataQueries.getData(
                            adUnitId, today
                        )
                            .executeAsOneOrNull()
                    // First time insertion for the day
                    if (latestDataForDay == null) {
                        database.aggregatedAdUnitDataQueries.insert(
                            adUnitId,
                            today,
                            0L, 0L, 0L
                        )
                    }
                }
            } catch (e: Exception) {
                Logger2.e("Feature:", "HistoricalClient: upsertAdUnitData: $adUnitId:$adType:$gamePlacement:$mediationSource", e)
            }
        }
    }

    /**
     * Prepends the clear under puzzleMutex and drops the oldest entry once the size reaches 100.
     * It then starts today's game row with count 1 and this clear time, or passes 1 and the clear
     * time to incrementData when the row exists. The lock is released before the database work.
     */
    suspend fun upsertPuzzleClearData(puzzleData: PuzzleClearData) {

        puzzleMutex.withLock {
            puzzleClears.add(0, puzzleData)
            if (puzzleClears.size >= 100) {
                puzzleClears.removeLastOrNull()
            }
        }
        // The day is the current local midnight, not a value taken from puzzleData.
        val timeStamp = AdmonAdUtils.midnightTimestamp
        try {
            withContext(Dispatchers.IO) {
                val latestDataForDay =
                    database.aggregatedGameDataQueries.getData(
                        timeStamp,
                    )
                        .executeAsOneOrNull()

                // First time insertion for the day
                if (latestDataForDay == null) {
                    database.aggregatedGameDataQueries.insert(
                        timeStamp,
                        1L, // Puzzle Count
                        puzzleData.puzzleClearTime.toLong(), // Puzzle Clear time
                        0L, // Wallet Balance
                    )
                }
                // Update existing data for the day
                else {
                    database.aggregatedGameDataQueries.incrementData(
                        1L,
                        puzzleData.puzzleClearTime.toLong(),
                        0L,
                        timeStamp,
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: upsertPuzzleClearData: $puzzleData", e)
        }
    }

    /**
     * A new row for the given day stores walletBalance directly. An existing row instead has the
     * difference from its stored balance passed to incrementData; for example, stored 120 and new
     * 150 pass 30, while new 100 passes -20. Both puzzle fields get 0.
     */
    suspend fun upsertUserWalletBalance(walletBalance: Long, timeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                val latestDataForDay =
                    database.aggregatedGameDataQueries.getData(
                        timeStamp
                    )
                        .executeAsOneOrNull()

                // First time insertion for the day
                if (latestDataForDay == null) {
                    database.aggregatedGameDataQueries.insert(
                        timeStamp,
                        0L, // Puzzle Count
                        0L, // Puzzle Clear time
                        walletBalance,
                    )
                }
                // Update existing data for the day
                else {
                    database.aggregatedGameDataQueries.incrementData(
                        0L,
                        0L,
                        walletBalance - latestDataForDay.walletBalance,
                        timeStamp
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: upsertUserWalletBalance: $walletBalance", e)
        }
    }


    /**
     * Adds one impression to the day-aggregate row keyed by day, type, placement, source and
     * ad-unit name. It increments an existing row or inserts one with count 1. As a plain blocking
     * call, its read-then-write is serialized only when reached through
     * updateAggregatedImpressionData.
     */
    fun impressionUpsertJob(impressionData: ImpressionData2) {
        // The day comes from the impression's own timestamp, not the current time, so a
        // late-arriving impression is counted on the day it happened.
        val midnightTimeStamp = AdmonAdUtils.convertToMilliSeconds(AdmonAdUtils.getMidnightTimestamp(impressionData.timeStamp))
        val aggData = database.aggregatedImpressionDataQueries.getData(midnightTimeStamp,
                impressionData.adType, impressionData.gamePlacement,
                impressionData.mediationSource, impressionData.adUnitName
        ).executeAsOneOrNull()

        if (aggData != null)
            database.aggregatedImpressionDataQueries.incrementData(
                    impressionData.revenue, 1, impressionData.clicks, midnightTimeStamp,
                    impressionData.adType, impressionData.gamePlacement, impressionData.mediationSource,
                    impressionData.adUnitName
            )
        else
            database.aggregatedImpressionDataQueries.insert(
                    impressionData.revenue, 1, impressionData.clicks, midnightTimeStamp,
                    impressionData.adType, impressionData.gamePlacement, impressionData.mediationSource,
                    impressionData.adUnitName
            )

    }

    /**
     * Uses the same insert-or-increment pattern for the game row of a caller-given day, counting
     * one puzzle and its clear time, with no lock or dispatcher switch.
     */
    fun gameDataUpsertJob(midNightTimeStamp: Long, puzzleClearData: PuzzleClearData) {
        val aggData = database.aggregatedGameDataQueries.getData(midNightTimeStamp).executeAsOneOrNull()

        if (aggData != null)
            database.aggregatedGameDataQueries.incrementData(1, puzzleClearData.puzzleClearTime, 0, midNightTimeStamp)
        else
            database.aggregatedGameDataQueries.insert(midNightTimeStamp, 1, puzzleClearData.puzzleClearTime, 0)
    }

    /**
     * Inserts or increments today's ad-unit row with caller-supplied count, clicks and
     * impressions. Note that incrementData takes the counts first, while insert takes the name and
     * day first.
     */
    fun adUnitDataUpsertJob(adUnitName: String, count: Long, clicks: Long, impressions: Long) {
        val midnightTimeStamp = AdmonAdUtils.midnightTimestamp
        val aggData = database.aggregatedAdUnitDataQueries.getData(adUnitName, midnightTimeStamp).executeAsOneOrNull()

        if (aggData != null)
            database.aggregatedAdUnitDataQueries.incrementData(count, clicks, impressions, adUnitName, midnightTimeStamp)
        else
            database.aggregatedAdUnitDataQueries.insert(adUnitName, midnightTimeStamp, count, clicks, impressions)
    }

    /**
     * Handles each day key whose CPM and count are both present. Dividing by 1000 turns the
     * per-thousand CPM into per-impression revenue, so 2.5 becomes 0.0025. It inserts a day row
     * with that value and the count, then updates or inserts the lifetime row for adType with
     * placement -1 and source 1. Day rows are inserted without an existence check.
     */
    fun lifetimeImpressionsJob(timeToCPMnImpsIT: MutableMap<Long, Pair<Double, Number>>, adType: Long) {

        for (i in timeToCPMnImpsIT.keys) {
            val cpm = timeToCPMnImpsIT[i]?.first
            val impsCount = timeToCPMnImpsIT[i]?.second?.toInt()?.toLong()

            if (cpm != null && impsCount != null) {

                val midnightTimeStamp = AdmonAdUtils.convertToMilliSeconds(i)
                database.aggregatedImpressionDataQueries.insert(
                        cpm/1000, impsCount, 0, midnightTimeStamp,
                        adType, -1, 1, ""
                )
                // The lifetime row is looked up after the day insert; a non-null
                // countOfImpressions chooses updateLifetime over insertLifetime.
                val isChecked = database.aggregatedImpressionDataQueries.getLifetime(adType, -1, 1).executeAsOneOrNull()?.countOfImpressions

                if (isChecked!=null)
                    database.aggregatedImpressionDataQueries.updateLifetime(cpm/1000, impsCount, 0, adType, -1, 1)
                else
                    database.aggregatedImpressionDataQueries.insertLifetime(cpm/1000, impsCount, 0, adType, -1, 1)
            }
        }

    }

    /**
     * Inserts one game row, with wallet balance 0, per day key whose time and count are both
     * present. Keys are converted to milliseconds, and no existence check is made.
     */
    fun puzzleClearTimeJob(historicalClientData: HistoricalClientData) {
        for (i in historicalClientData.timeToPuzzleClearNCount.keys) {

            val puzzleTime = historicalClientData.timeToPuzzleClearNCount[i.toLong()]?.first?.toInt()?.toLong()
            val puzzleCount = historicalClientData.timeToPuzzleClearNCount[i.toLong()]?.second?.toInt()?.toLong()

            if (puzzleTime != null && puzzleCount != null) {
                val midNightTimeStamp = AdmonAdUtils.convertToMilliSeconds(i.toLong())
                database.aggregatedGameDataQueries.insert(midNightTimeStamp, puzzleCount, puzzleTime, 0)
            }
        }
    }

    /**
     * Writes only when the impression's day-aggregate row already exists, updating both that row
     * and the lifetime row. With no day row, nothing is written, not even to the lifetime row. The
     * increment's key columns are taken from the fetched row.
     */
    private fun impressionUpdateJob(impressionData: ImpressionData2, clicks: Long, revenue: Double, impressionCount: Long) {
        val midnightTimeStamp = AdmonAdUtils.convertToMilliSeconds(AdmonAdUtils.getMidnightTimestamp(impressionData.timeStamp))
        val aggData = database.aggregatedImpressionDataQueries.getData(midnightTimeStamp,
                impressionData.adType, impressionData.gamePlacement,
                impressionData.mediationSource, impressionData.adUnitName)
                .executeAsOneOrNull()
        if (aggData != null) {
            database.aggregatedImpressionDataQueries.incrementData(
                    revenue, impressionCount, clicks, aggData.midNightTimeStamp,
                    aggData.adType, aggData.gamePlacement,
                    aggData.mediationSource, aggData.adUnitName
            )
            database.aggregatedImpressionDataQueries.updateLifetime(revenue, impressionCount, clicks, impressionData.adType, impressionData.gamePlacement, impressionData.mediationSource)
        }



    }

    private object CrashesCountSelector : (CrashesData) -> CharSequence {
        override fun invoke(crashData: CrashesData) = crashData.crashesCount.toString()
    }

    /**
     * Inserts each value divided by 1000 as an impression-level row for adType with placement -1
     * and source 1. Index i gets the timestamp now minus i, so three values at time T get T, T-1
     * and T-2, and no two rows share the timestamp that getImpression matches on.
     */
    fun impressionLevelInsertJob(inputList: List<Number>, adType: Long) {
        val timeStamp = AdmonAdUtils.getCurrentTimestamp()
        for (i in inputList.indices) {
            database.impressionLevelDataQueries.insert(adType, -1, 1, inputList[i].toDouble()/1000, timeStamp - i)
        }
    }
}
