package banner

/** The banner ad unit under an older package. */
typealias MaxBannerAdUnit = ad.max.MaxAdUnit
