package app.zalrabex

/**
 * The game's ad settings, by platform and game id (this app is game 42). The ids are the ones the
 * ad stand-ins serve; a key left empty turns its feature off.
 */
object ZalraBexConfig {
    private val WORD_TRIP_ASSOCIATION = mapOf(
        "CONFIG_NAME" to "word_trip_association",
        "APPLOVIN_MAX_APP_KEY" to "wta-max-app-key",
        "APPLOVIN_MAX_BANNER" to "wta-banner",
        "APPLOVIN_MAX_INTERSTITIAL" to "wta-interstitial",
        "APPLOVIN_MAX_RV_BACKFILL" to "wta-rv-backfill",
        "APPLOVIN_MAX_VIDEO_1" to "wta-video-1",
        "APPLOVIN_MAX_VIDEO_2" to "wta-video-2",
        "APPLOVIN_MAX_APP_OPEN" to "wta-app-open",
        "APS_APP_ID" to "wta-aps-app",
        "APS_BANNER_PHONE_SLOT_ID" to "wta-aps-banner-phone",
        "APS_BANNER_TABLET_SLOT_ID" to "wta-aps-banner-tablet",
        "APS_VIDEO_INTERSTITIAL_SLOT_ID" to "wta-aps-interstitial",
        "APS_REWARDED_VIDEO_SLOT_ID" to "wta-aps-rewarded",
        "EVTAVIO_API_KEY" to "wta-evtavio-key",
        "AUDIO_AD_UI" to "1:2",
        "AD_INFRA_VIDEO_COHORT" to "",
        "AD_INFRA_VIDEO_RUNTIME_KEY" to "",
        "OBLATEC_APP_KEY" to "wta-oblatec-app",
        "OBLATEC_ICON_AD_PLACEMENT_ID_PROD" to "wta-oblatec-icon",
        "OBLATEC_ICON_AD_PLACEMENT_ID_STAGING" to "wta-oblatec-icon-staging",
    )

    val AD_GAME_CONFIG_ANDROID: Map<Int, Map<String, String>> = mapOf(42 to WORD_TRIP_ASSOCIATION)

    val AD_GAME_CONFIG_IOS: Map<Int, Map<String, String>> = mapOf()
}
