/*
 * Bundles device, user, one banner impression, app, time limit, currency and privacy settings into
 * a single serializable bid request.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.request

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.BannerImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User

/**
 * omidFlag is true whenever a caller leaves it out or decoded input lacks it.
 */
@Serializable
@Keep
data class BannerBidRequest(
    val device: Device,
    val user: User,
    val imp: BannerImpression,
    val app: App,
    val tMax: Int,
    val cur: String,
    val regs: Regulation,
    val omidFlag: Boolean = true,
)
