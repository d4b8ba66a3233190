package ads

/** The tracking state of an ad unit under older names. */
typealias AdUnit = AdTrackingState

typealias AdUnitTrackingState = AdTrackingState
