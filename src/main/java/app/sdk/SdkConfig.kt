package app.sdk

/**
 * The consent platform's start settings.
 */
object SdkConfig {
    var logLevel = RuntimeLogLevel.NONE

    var templateId = ""
}
