package mediation

/** The tracking state of an ad unit under an older name. */
typealias AdUnit = ads.AdTrackingState
