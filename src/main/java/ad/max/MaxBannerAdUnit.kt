package ad.max

/** The banner ad unit under an older name. */
typealias MaxBannerAdUnit = MaxAdUnit
