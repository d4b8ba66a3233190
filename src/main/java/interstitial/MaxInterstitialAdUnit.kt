package interstitial

/** The interstitial ad unit under an older name. */
typealias MaxInterstitialAdUnit = ads.interstitial.MaxAdUnit
