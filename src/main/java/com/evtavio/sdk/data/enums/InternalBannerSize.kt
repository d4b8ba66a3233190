/*
 * Internal banner sizes, each linked to a public BannerSize, with NO_BANNER linked to null.
 */
package com.evtavio.sdk.data.enums

internal enum class InternalBannerSize(val bannerSize: BannerSize?) {
    NO_BANNER(null),
    MEDIUM_RECTANGLE(BannerSize.MEDIUM_RECTANGLE),
    MOBILE_LEADERBOARD(BannerSize.MOBILE_LEADERBOARD)
}
