/*
 * Serializable holder for one country string, kept through code shrinking.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Serializable
@Keep
data class GeoCountry(
    val country: String
)
