package admon.core

/** The mediation singleton under an older name. */
typealias AdmonCore = admon.mediation.AdmonMediation
