/*
 * Serializable privacy settings: integer coppa and gdpr values plus gpp and us_privacy strings.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Regulation(
    val coppa: Int,
    val gdpr: Int,
    val gpp: String,
    val us_privacy : String,
)
