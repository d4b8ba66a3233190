package app.audio3

/** The mediation data's stored settings under another name. */
typealias RuntimesConfig = RemoteConfig
