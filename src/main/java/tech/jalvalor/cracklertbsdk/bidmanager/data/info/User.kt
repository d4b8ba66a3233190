/*
 * Serializable user record pairing an id with a consent string.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Serializable
@Keep
data class User(
    val id: String,
    val consent: String
)
