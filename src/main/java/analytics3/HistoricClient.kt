/*
 * Forwards ad and puzzle events to the jobs of a HistoricalClient store and answers feature
 * queries from that store. The store exists only after initialize. initialize also restores a
 * full-screen impression saved in settings, creates the day's DAU data and waits until previous
 * data is cleared. Until then the suspend handlers return early, the other writes do nothing
 * through safe calls, and every read falls back to 0 or an empty list. Reads wrap suspend store
 * calls in runBlocking, so they block the calling thread. impressionRecord is held here for the
 * jobs and is consumed by onAdHidden.
 */
package analytics3

import admon.mediation.AnalyticsDatabase
import app.util2.Logger2
import com.russhwolf.settings.Settings
import jsonutil.JsonFormat
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The history store as the features reach it: ad and game events go to the store's jobs, and the
 * features' questions are answered from it. Everything waits for initialize; before it the events
 * are dropped and the reads answer as for an empty history.
 */
class HistoricClient {
    /**
     * Null until initialize; every method checks it before touching the store.
     */
    private var historicDataStore: HistoricalClient? = null
    private var userSettings: Settings? = null
    /**
     * Handed out mutably through getPlacementImpsCounts; nothing in this class writes to it.
     */
    private val placementImpsCounts = mutableMapOf<Int, Int>()

    /**
     * The last full-screen impression, whose clicks are counted until the ad closes.
     */
    var impressionRecord: ImpressionData2? = null

    fun initialize(database: AnalyticsDatabase, settings: Settings) {
        val store = HistoricalClient(database, settings)
        historicDataStore = store
        userSettings = settings
        // Restores an impression saved under FULL_SCREEN_IMPRESSION, so an impression persisted in
        // an earlier run can still be stored by onAdHidden.
        impressionRecord = settings.getStringOrNull(FULL_SCREEN_IMPRESSION)?.let {
            JsonFormat.json.decodeFromString(ImpressionData2.serializer(), it)
        }
        store.createNewDauData()
        // initialize does not return until clearPreviousData has finished.
        runBlocking { store.clearPreviousData() }
    }

    fun getHistoricDataStore(): HistoricalClient? = historicDataStore

    fun getUserSettings(): Settings? = userSettings

    fun getPlacementImpsCounts(): MutableMap<Int, Int> = placementImpsCounts

    suspend fun onImpressionReceived(adUnitName: String, mediationAdType: Int, interpretedAdType: Int, position: Int, revenue: Double) {
        if (historicDataStore == null) return
        // mediationAdType is not passed on; the source recorded is always MEDIATION_SOURCE_MAX,
        // which is 1.
        impressionReceivedJob(interpretedAdType, position, MEDIATION_SOURCE_MAX, revenue, adUnitName, this)
    }

    suspend fun onAdClick(mediationAdType: Int, interpretedAdType: Int, position: Int, adUnitName: String) {
        if (historicDataStore == null) return
        adClickJob(interpretedAdType, position, MEDIATION_SOURCE_MAX, adUnitName, this)
    }

    /**
     * A full-screen ad has closed: its impression is stored with the clicks it got.
     */
    suspend fun onAdHidden() {
        val store = historicDataStore ?: return
        val record = impressionRecord ?: return
        // The record and its saved copy are cleared before storing, so a second onAdHidden finds
        // null and the impression is stored only once.
        impressionRecord = null
        userSettings?.remove(FULL_SCREEN_IMPRESSION)
        store.updateForAdImpression(record)
    }

    // The three run on the scheduler's threads; one at a time, so a day's row is inserted once.
    @Synchronized
    fun onAdRequest(adUnitName: String) {
        // The three numbers are added to the request, load and fail counts; a request adds (1, 0,
        // 0).
        historicDataStore?.adUnitDataUpsertJob(adUnitName, 1, 0, 0)
    }

    @Synchronized
    fun onAdLoaded(adUnitName: String) {
        historicDataStore?.adUnitDataUpsertJob(adUnitName, 0, 1, 0)
    }

    @Synchronized
    fun onAdLoadFailed(adUnitName: String) {
        historicDataStore?.adUnitDataUpsertJob(adUnitName, 0, 0, 1)
    }

    fun onAppPause() {
        historicDataStore?.saveData()
    }

    fun updateUserPurchase(purchaseAmount: Double, isSubscription: Boolean) {
        val store = historicDataStore ?: return
        store.updateUserPurchase(purchaseAmount, isSubscription)
        // Saved at once rather than left for onAppPause.
        store.saveData()
    }

    suspend fun onPuzzleClear(data: JsonObject) {
        if (historicDataStore == null) return
        // A missing or non-integer puzzleTime becomes 0, and a missing puzzleType becomes the
        // empty string.
        val time = data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0
        val type = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
        puzzleClearJob(time, type, this)
    }

    fun getRecordCountForAdType(adType: Int): Int = runBlocking {
        // Negative counts from the store read as 0, as does a missing store.
        historicDataStore?.getImpressionCount(adType.toLong(), GAME_PLACEMENT_ALL, MEDIATION_SOURCE_ALL)?.coerceAtLeast(0) ?: 0
    }

    fun getDauDaysLastNDays(fromDay: Long, toDay: Long): Int = historicDataStore?.getDauDaysLastNDays(fromDay, toDay) ?: 0

    fun getImpsCountLastNDays(adType: Int, fromDay: Long, toDay: Long): Int = runBlocking {
        // Only the imps entry of the aggregated map is used; a missing entry gives 0.
        historicDataStore?.getAggregatedDataLastNDays(toDay, fromDay, adType.toLong(), GAME_PLACEMENT_ALL, MEDIATION_SOURCE_ALL)
            ?.get("imps")?.toInt() ?: 0
    }

    fun getRevenueLatestNImps(adType: Int, impressionCount: Int): List<Double> = runBlocking {
        historicDataStore?.getRevenueLatestNImps(adType.toLong(), GAME_PLACEMENT_ALL, MEDIATION_SOURCE_ALL, impressionCount.toLong()) ?: listOf()
    }

    /**
     * 0.0 when there is no impression of the type.
     */
    fun getAverageRevenueOfLastNImpressions(adType: Int, impressionCount: Int): Double = runBlocking {
        historicDataStore?.getAverageRevenueNImps(adType.toLong(), GAME_PLACEMENT_ALL, MEDIATION_SOURCE_ALL, impressionCount.toLong())
            ?.coerceAtLeast(0.0) ?: 0.0
    }

    fun getTotalCrashDaysForDauDays(dauDays: Int, logic: String): Int {
        val days = historicDataStore?.getTotalCrashDaysForDauDays(dauDays) ?: 0
        // logic only labels the log line; it does not change the result.
        Logger2.d("Feature:", "HistoricalClient: $logic: crash days in the last $dauDays DAU days - $days")
        return days
    }

    fun getTotalCrashesForDauDays(dauDays: Int): Int = historicDataStore?.getTotalCrashesForDauDays(dauDays) ?: 0

    val totalCrashesEntries: Int
        get() = historicDataStore?.getTotalCrashesEntries() ?: 0

    fun updateCrashesData(timeStampNightInMillis: Long, crashesCount: Int) {
        historicDataStore?.updateCrashesData(timeStampNightInMillis, crashesCount)
    }

    fun resetCrashesDataForUser() {
        historicDataStore?.resetCrashesDataForUser()
    }

    private companion object {
        const val FULL_SCREEN_IMPRESSION = "FULL_SCREEN_IMPRESSION_DATA_STORE"
        const val MEDIATION_SOURCE_MAX = 1
    }
}
