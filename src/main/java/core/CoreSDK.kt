package core

/** The mediation singleton under older names. */
typealias CoreSDK = admon.mediation.AdmonMediation

typealias SessionConfig = admon.mediation.AdmonMediation
