package admon.mediation

/** The mediation singleton under an older name. */
typealias SessionConfig = AdmonMediation
