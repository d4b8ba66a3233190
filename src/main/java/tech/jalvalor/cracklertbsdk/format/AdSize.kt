package tech.jalvalor.cracklertbsdk.format

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** A banner size the bid request offers, in dp. */
@Keep
@Serializable
data class AdSize(val w: Int, val h: Int)
