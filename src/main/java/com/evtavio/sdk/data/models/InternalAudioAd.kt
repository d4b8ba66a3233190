package com.evtavio.sdk.data.models

import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.responses.AdCreative
import com.evtavio.sdk.data.responses.Features
import com.evtavio.sdk.data.responses.TrackingEvents
import com.evtavio.sdk.data.responses.Verification

/**
 * Represents a final and correctly parsed Audio Ad
 *
 * @param placement Describes where the ad should be placed
 * @param isCached Defines if the Audio Ad was cached
 */
internal class InternalAudioAd(
    val id: String,
    val ecpm: Ecpm,
    val creative: AdCreative,
    val verification: Verification,
    val trackingEvents: TrackingEvents,
    val features: Features,
    val adUnitId: String,
    val placement: Placement,
    val bannerSize: BannerSize,
    private val isCached: Boolean
) {
    /**
     * Mute is checked before skip, so an ad that can be muted is never also skippable. With
     * duration 30, mute delay 40 and skip delay 10 the ad is skippable; raising the skip delay to
     * 31 makes it rewarded.
     */
    fun isBackground() = placement == Placement.BACKGROUND
    fun isCached() = isCached
    fun isMutable() = (features.mute.delay <= creative.duration)
    fun isSkippable() = (features.skip.delay <= creative.duration) && !isMutable()
    /**
     * Rewarded is the exact negation of standard, so each ad is exactly one of the two.
     */
    fun isRewarded() = !isMutable() && !isSkippable()
    fun isStandard() = isMutable() || isSkippable()
}
