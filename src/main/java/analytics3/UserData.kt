/*
 * Holds one user's purchase flags and revenue totals, all mutable after construction.
 */
package analytics3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded under this serial name, not the analytics3 class name.
 */
@Serializable
@SerialName("com.example.admon.feature.historicalClient.UserData")
data class UserData(
    var lastPurchaseTimeStamp: Long,
    var isUserPayer: Boolean,
    var isUserSubscriber: Boolean,
    var lifetimeIapRevenueSum: Double,
    var dayLevelIapSum: MutableMap<Long, Double>
)
