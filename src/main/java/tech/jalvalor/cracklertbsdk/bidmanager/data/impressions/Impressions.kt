package tech.jalvalor.cracklertbsdk.bidmanager.data.impressions

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import tech.jalvalor.cracklertbsdk.format.AdSize

/** The video slot a bid request offers: id, ad unit, floor in its currency, and its kind. */
@Keep
@Serializable
data class InterstitialImpression(
    val id: String, val tagId: String, val bidFloor: Double, val bidFloorCur: String,
    val instl: Int, val pos: Int, val secure: Int, val video: Int,
)

typealias RewardedImpression = InterstitialImpression

/** The banner slot a bid request offers, with the sizes it takes. */
@Keep
@Serializable
data class BannerImpression(val id: String, val tagId: String, val bidFloor: Double, val bidFloorCur: String, val format: List<AdSize>)
