/*
 * updateConfig must run before updateSessionConfig. It reads the experiment variants and parses
 * the downloaded config. Until a parse succeeds, configLoaded stays false and every format falls
 * back to the game's defaults. updateSessionConfig asks the eligibility provider which user type
 * and DT flag apply to each format. It stores the chosen lists in its own properties and copies
 * variants, user types and lists into the mediation data. It then logs that user config and passes
 * it to the health check.
 */
package config

import admon.health.AdmonConfigHealth
import admon.mediation.AdmonMediation
import ads.FeatureEligibilityProvider
import app.adconfig.AdConfig
import app.util2.AdmonAdUtils
import app.util2.GameSpecificConfig
import app.util2.Logger2

/**
 * The ad unit ids of this session, one list a format. Each format's experiment variant picks an
 * entry of the downloaded config; the user type (early cohort "ec", price ceiling "pc", base
 * default "bd" or default "d", each with its DT build list) picks the list in it. A format with
 * no list falls back to the game's default ad unit.
 */
class MediationConfig {
    private val adConfig = AdConfig()
    /**
     * Set once a non-empty config parses without throwing and never reset, so a later failed parse
     * leaves the earlier parsed state in use.
     */
    private var configLoaded = false

    /**
     * Each variant stays 0 until updateConfig reads its experiment.
     */
    var bannerVariant = 0
        private set
    var interstitialVariant = 0
        private set
    var videoVariant = 0
        private set
    var appOpenVariant = 0
        private set

    /**
     * Empty until updateSessionConfig fills them; after that each holds the config list or the
     * game default, which can still be empty when that default is empty.
     */
    var bannerAdUnit: List<String> = listOf()
        private set
    var interstitialAdUnit: List<String> = listOf()
        private set
    var rvBackfillAdUnit: List<String> = listOf()
        private set
    var videoAdUnit: List<String> = listOf()
        private set
    var appOpenAdUnit: List<String> = listOf()
        private set

    /**
     * The four variants are read before parsing, so they are set even when the config is empty or
     * fails to parse; a parse exception is logged and not thrown.
     */
    fun updateConfig(configManager: ConfigDownloadManager) {
        val admonConfig = AdmonMediation.instance.admonConfig
        bannerVariant = admonConfig.getExperimentVariant("admon_banner_max")
        interstitialVariant = admonConfig.getExperimentVariant("admon_inter_max")
        videoVariant = admonConfig.getExperimentVariant("admon_w2e_max")
        appOpenVariant = admonConfig.getExperimentVariant("admon_appopen_max")
        try {
            if (configManager.config.isNotEmpty()) {
                adConfig.parseJson(configManager.config)
                configLoaded = true
            }
        } catch (e: Exception) {
            Logger2.e("Config:", "MediationConfig: Could not parse the mediation config", e)
        }
    }

    /**
     * Returns null when no config is loaded, so the caller falls back to its default. Otherwise it
     * calls the DT getter or the plain one with the variant; for example, dt true with variant 2
     * calls dtList(2).
     */
    private fun pick(dt: Boolean, plain: (Int) -> List<String>?, dtList: (Int) -> List<String>?, variant: Int): List<String>? =
        if (!configLoaded) null else (if (dt) dtList(variant) else plain(variant))

    /**
     * Keeps the list when isValidList accepts it; otherwise returns a one-entry list of the
     * default, or an empty list when the default is empty.
     */
    private fun orDefault(list: List<String>?, default: String): List<String> =
        if (AdmonAdUtils.isValidList(list)) list!! else listOf(default).filter { it.isNotEmpty() }

    fun updateSessionConfig(provider: FeatureEligibilityProvider?) {
        val data = AdmonMediation.instance.mediation.mediationData
        val banners = adConfig.bannerConfig
        // With no provider, every safe call here yields null and compares unequal to true, so each
        // format becomes type d without DT.
        val bannerDt = provider?.getDTBuildBannerEligibility(bannerVariant) == true
        // The checks run in order, so early cohort wins over price ceiling and both win over base
        // default; for banners, base default is asked with ad type 2.
        val bannerType = when {
            provider?.getEarlyCohortBannerEligibility(bannerVariant) == true -> "ec"
            provider?.getPriceCeilingBannerEligibility() == true -> "pc"
            provider?.getBaseDefaultEligibility(2, bannerVariant) == true -> "bd"
            else -> "d"
        }
        bannerAdUnit = orDefault(when (bannerType) {
            "ec" -> pick(bannerDt, banners::getEarlyCohortConfig, banners::getEarlyCohortDTConfig, bannerVariant)
            "pc" -> pick(bannerDt, banners::getPriceCeilingConfig, banners::getPriceCeilingDTConfig, bannerVariant)
            "bd" -> pick(bannerDt, banners::getBaseDefaultConfig, banners::getBaseDefaultDTConfig, bannerVariant)
            else -> pick(bannerDt, banners::getDefaultConfig, banners::getDefaultDTConfig, bannerVariant)
        }, GameSpecificConfig.maxDefaultBannerAdUnit())

        val items = adConfig.interstitialConfig
        val itDt = provider?.getDTBuildInterstitialEligibility(interstitialVariant) == true
        // Interstitials have no price ceiling step, and base default is asked with ad type 1.
        val itType = when {
            provider?.getEarlyCohortInterstitialEligibility(interstitialVariant) == true -> "ec"
            provider?.getBaseDefaultEligibility(1, interstitialVariant) == true -> "bd"
            else -> "d"
        }
        interstitialAdUnit = orDefault(when (itType) {
            "ec" -> pick(itDt, items::getItEarlyCohortConfig, items::getItEarlyCohortDTConfig, interstitialVariant)
            "bd" -> pick(itDt, items::getItBaseDefaultConfig, items::getItBaseDefaultDTConfig, interstitialVariant)
            else -> pick(itDt, items::getItDefaultConfig, items::getItDefaultDTConfig, interstitialVariant)
        }, GameSpecificConfig.maxDefaultInterstitialAdUnit())
        // Rewarded backfill reuses the interstitial variant, user type and DT flag, with its own
        // lists and its own default.
        rvBackfillAdUnit = orDefault(when (itType) {
            "ec" -> pick(itDt, items::getRvbEarlyCohortConfig, items::getRvbEarlyCohortDTConfig, interstitialVariant)
            "bd" -> pick(itDt, items::getRvbBaseDefaultConfig, items::getRvbBaseDefaultDTConfig, interstitialVariant)
            else -> pick(itDt, items::getRvbDefaultConfig, items::getRvbDefaultDTConfig, interstitialVariant)
        }, GameSpecificConfig.maxDefaultRvBackfillAdUnit())

        val videos = adConfig.videoConfig
        val videoDt = provider?.getDTBuildVideoEligibility(videoVariant) == true
        val videoType = when {
            provider?.getEarlyCohortVideoEligibility(videoVariant) == true -> "ec"
            provider?.getBaseDefaultEligibility(3, videoVariant) == true -> "bd"
            else -> "d"
        }
        // Video has two defaults; empty ones are filtered out, so the fallback holds zero, one or
        // two units.
        val defaultVideos = listOf(GameSpecificConfig.maxDefaultRewardedVideo1AdUnit(), GameSpecificConfig.maxDefaultRewardedVideo2AdUnit())
        videoAdUnit = when (videoType) {
            "ec" -> pick(videoDt, videos::getEarlyCohortConfig, videos::getEarlyCohortDTConfig, videoVariant)
            "bd" -> pick(videoDt, videos::getBaseDefaultConfig, videos::getBaseDefaultDTConfig, videoVariant)
            else -> pick(videoDt, videos::getDefaultConfig, videos::getDefaultDTConfig, videoVariant)
        }.takeIf { AdmonAdUtils.isValidList(it) } ?: defaultVideos.filter { it.isNotEmpty() }

        val appOpens = adConfig.appOpenConfig
        // App open has no DT or early cohort path: pick gets dt false, so only the plain getter
        // runs, chosen by the base default answer for ad type 4.
        val appOpenType = if (provider?.getBaseDefaultEligibility(4, appOpenVariant) == true) "bd" else "d"
        appOpenAdUnit = orDefault(
            pick(false, if (appOpenType == "bd") appOpens::getBaseDefaultConfig else appOpens::getDefaultConfig, appOpens::getDefaultConfig, appOpenVariant),
            GameSpecificConfig.maxDefaultAppOpenAdUnit()
        )

        // DT user types get a "Dt" suffix; for example, banner type ec with DT eligibility is
        // stored as ecDt. App open never gets the suffix.
        data.setBannerVariant(bannerVariant)
        data.setBannerUserType(if (bannerDt) "${bannerType}Dt" else bannerType)
        data.setInterstitialVariant(interstitialVariant)
        data.setInterstitialUserType(if (itDt) "${itType}Dt" else itType)
        data.setVideoVariant(videoVariant)
        data.setVideoUserType(if (videoDt) "${videoType}Dt" else videoType)
        data.setAppOpenVariant(appOpenVariant)
        data.setAppOpenUserType(appOpenType)
        data.setBannerAdUnit(bannerAdUnit)
        data.setInterstitialAdUnit(interstitialAdUnit)
        data.setRvBackfillAdUnit(rvBackfillAdUnit)
        data.setVideoAdUnit(videoAdUnit)
        data.setAppOpenAdUnit(appOpenAdUnit)
        // The log and the health check run after every setter, so both see this session's values.
        Logger2.d("Config:", "MediationConfig: session config ${data.getUserConfig()}")
        AdmonConfigHealth.checkConfigOpted(data.getUserConfig())
    }
}
