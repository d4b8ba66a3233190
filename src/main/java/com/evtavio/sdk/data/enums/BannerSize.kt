/*
 * Public banner sizes; toInternal finds the InternalBannerSize wrapping the same value.
 */
package com.evtavio.sdk.data.enums

enum class BannerSize {
    MEDIUM_RECTANGLE,
    MOBILE_LEADERBOARD;

    internal fun toInternal() =
        InternalBannerSize.entries.first { it.bannerSize == this }
}
