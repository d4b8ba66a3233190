/*
 * Records a received ad impression. A timestamped record is built and counted for its game
 * placement, then routed by ad type: 2 goes to the ad-impression update and 6 to the
 * impression-level data. Any other type becomes the client's current full-screen record, which is
 * saved as JSON under the key that the click job updates.
 */
package analytics3

import app.util2.AdmonAdUtils
import kotlinx.serialization.encodeToString
import serialization.JsonFormat

suspend fun impressionReceivedJob(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    revenue: Double,
    adUnitName: String,
    historicClient: HistoricClient
) {
    val impressionRecord = ImpressionData2(
        adType.toLong(),
        gamePlacement.toLong(),
        mediationSource.toLong(),
        revenue,
        AdmonAdUtils.getCurrentTimestamp(),
        0,
        adUnitName
    )

    // A placement seen for the first time starts from 0, so its count becomes 1.
    historicClient.getPlacementImpsCounts()[gamePlacement] =
        (historicClient.getPlacementImpsCounts()[gamePlacement] ?: 0) + 1

    if (adType == 2) {
        historicClient.getHistoricDataStore()!!.updateForAdImpression(impressionRecord)
    } else if (adType == 6) {
        historicClient.getHistoricDataStore()!!.updateImpressionLevelData(impressionRecord)
    } else {
        // A new record replaces the old one, so later clicks count from 0 again.
        historicClient.impressionRecord = impressionRecord

        // Only placement 1 also updates the interstitial-on-puzzle-clear data.
        if (gamePlacement == 1) {
            historicClient.getHistoricDataStore()!!.updateInterstitialSeenOnPuzzleClear()
        }

        historicClient.getUserSettings()!!.putString(
            "FULL_SCREEN_IMPRESSION_DATA_STORE",
            JsonFormat.json.encodeToString(historicClient.impressionRecord)
        )
    }
}
