/*
 * Holds one ad's details as an immutable value that kotlinx.serialization can encode and decode.
 */
package admon.mediation.max

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the encoded type name, so moving or renaming this class leaves stored data
 * readable.
 */
@Serializable
@SerialName("in.mellavo.admon.mediation.max.MaxAdInfo")
data class MaxAdInfo(
    val formatLabel: String?,
    val adUnitId: String,
    val networkName: String,
    val networkPlacement: String,
    val placement: String,
    val waterfallName: String?,
    val encryptedCpm: String?,
    val adReviewCreativeId: String?,
    val revenue: Double
)
