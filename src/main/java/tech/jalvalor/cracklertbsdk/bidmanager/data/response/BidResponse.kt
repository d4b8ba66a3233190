package tech.jalvalor.cracklertbsdk.bidmanager.data.response

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Represents a response from a bidding service.
 *
 * @property price The bid price of the response.
 * @property adm The ad markup of the bid.
 * @property cur The currency of the bid price.
 * @property demandPartner The demand partner associated with the bid.
 * @property creativeWidth The width of the creative.
 * @property creativeHeight The height of the creative.
 * @property clickTracker The URL for tracking click events.
 * @property impressionTracker The URL for tracking impression events.
 * @property firstQuarterTracker The URL for tracking the first quarter completion.
 * @property secondQuarterTracker The URL for tracking the second quarter completion.
 * @property thirdQuarterTracker The URL for tracking the third quarter completion.
 * @property fourthQuarterTracker The URL for tracking the fourth quarter completion.
 * @property expiryTime The expiry time of the bid.
 * @property logEnabled Whether logging is enabled for this bid.
 * @property rwdUrl The reward URL of the bid.
 */
@Keep
@Serializable
data class BidResponse(
    val price: Double,
    val adm: String,
    val cur: String,
    val demandPartner: String,
    val creativeWidth: Int,
    val creativeHeight: Int,
    val clickTracker: String,
    val impressionTracker: String,
    val firstQuarterTracker: String,
    val secondQuarterTracker: String,
    val thirdQuarterTracker: String,
    val fourthQuarterTracker: String,
    val expiryTime: Int,
    val logEnabled: Int,
    val rwdUrl: String
)
