/*
 * Serializable record of a midNightTimeStamp and a crashesCount that callers can update in place.
 */
package analytics3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("in.mellavo.admon.feature.historicalClient.CrashesData")
data class CrashesData(
    val midNightTimeStamp: Long,
    var crashesCount: Int,
)
