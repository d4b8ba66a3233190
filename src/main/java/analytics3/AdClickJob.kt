/*
 * Records one ad click: type 2 clicks go to the historic data store's daily aggregate, and every
 * other type adds a click to the stored full-screen impression and saves it again as JSON.
 */
package analytics3

import app.util2.AdmonAdUtils
import kotlinx.serialization.encodeToString
import serialization.JsonFormat

suspend fun adClickJob(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    adUnitName: String,
    historicClient: HistoricClient
) {
    if (adType == 2) {
        // Zero revenue, a midnight timestamp and no clicks place this click in the aggregate for
        // the current day.
        val impressionData = ImpressionData2(
            adType.toLong(),
            gamePlacement.toLong(),
            mediationSource.toLong(),
            0.0,
            AdmonAdUtils.getMidnightTimestamp(),
            0,
            adUnitName
        )
        historicClient.getHistoricDataStore()!!
            .updateAggregatedValuesForImpression(impressionData, 0.0, 0, 1)
    } else {
        val impressionRecord = historicClient.impressionRecord

        // With no full-screen impression recorded yet, the click is dropped.
        impressionRecord?.let {
            it.clicks += 1

            // The same settings key is rewritten so the stored JSON matches the updated in-memory
            // count.
            historicClient.getUserSettings()!!.putString(
                "FULL_SCREEN_IMPRESSION_DATA_STORE",
                JsonFormat.json.encodeToString(it)
            )
        }
    }
}
