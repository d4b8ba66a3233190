package app.mediation

/** The mediation singleton under an older name. */
typealias SessionConfig = admon.mediation.AdmonMediation
