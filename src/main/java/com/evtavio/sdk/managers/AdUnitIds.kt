/*
 * String constants for ad unit identifiers, each pairing a format name such as skippable or
 * rewarded with a width-by-height size.
 */
package com.evtavio.sdk.managers

class AdUnitIds {

    companion object {
        const val MEDIUM_RECTANGLE_SKIPPABLE: String = "skippable_300x250"
        const val MOBILE_LEADERBOARD_SKIPPABLE: String = "skippable_320x50"
        const val MOBILE_LEADERBOARD_REWARDED: String = "rewarded_320x50"
        const val MEDIUM_RECTANGLE_REWARDED: String = "rewarded_300x250"
        const val BACKGROUND: String = "background_300x250"
    }

}
