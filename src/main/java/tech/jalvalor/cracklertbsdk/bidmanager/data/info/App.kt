/*
 * The app and device descriptions that a bid request serializes, kept through shrinking by @Keep.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class App(val id: String, val bundle: String)

@Keep
@Serializable
data class Device(val os: String, val osv: String, val model: String, val language: String)
