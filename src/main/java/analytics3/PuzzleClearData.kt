/*
 * Records one puzzle clear; only its interstitial flag can change after creation.
 */
package analytics3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded under this serial name, not the analytics3 class name.
 */
@Serializable
@SerialName("com.example.admon.feature.historicalClient.PuzzleClearData")
data class PuzzleClearData(
    val puzzleClearType: String,
    val puzzleClearTime: Long,
    var isInterstitialShown: Boolean,
)
