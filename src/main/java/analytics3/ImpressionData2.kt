/*
 * Serializable impression record that the ad jobs build and store; clicks is the only mutable
 * field, so a click can update the current full-screen record in place.
 */
package analytics3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.admon.feature.historicalClient.ImpressionData")
data class ImpressionData2(
    val adType: Long, //int64_t
    val gamePlacement: Long,
    val mediationSource: Long,
    val revenue: Double,
    val timeStamp: Long,
    var clicks: Long,
    val adUnitName: String,
) {
    /**
     * Prints the name ImpressionData, as the serial name does, instead of the Kotlin class name.
     */
    override fun toString(): String =
        "ImpressionData(adType=$adType, gamePlacement=$gamePlacement, mediationSource=$mediationSource, " +
            "revenue=$revenue, timeStamp=$timeStamp, clicks=$clicks, adUnitName=$adUnitName)"
}
