package admon

/** The mediation singleton under an older name. */
typealias Admon = admon.mediation.AdmonMediation
