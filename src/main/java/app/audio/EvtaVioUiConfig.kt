package app.audio

/**
 * The audio ad's look for one variant, as the app may give it through AppConfig.getEvtaVioUIConfig.
 */
class EvtaVioUiConfig
