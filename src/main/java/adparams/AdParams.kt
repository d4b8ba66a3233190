package adparams

import tech.jalvalor.cracklertbsdk.format.AdSize

/** What an RTB ad asks a bid for: its ad unit, the floor price and, for banners, the sizes. */
class BannerAdParam(val adUnitId: String, val floorPrice: Double, val adSizes: List<AdSize>)

class InterstitialAdParam(val adUnitId: String, val floorPrice: Double)

typealias RewardedAdParam = InterstitialAdParam
