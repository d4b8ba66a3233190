package app.util2

import admon.mediation.AdmonMediation
import app.zalrabex.ZalraBexConfig

object GameSpecificConfig {
	// Helper method to get the config value for a game
	private fun getConfigValue(key: String): String {
		// The table is chosen by platform, then looked up by gameId from admonConfig. An unknown
		// id gives null from the lookup.
		val gameConfig = if (AdmonAdUtils.isAndroid()) {
			ZalraBexConfig.AD_GAME_CONFIG_ANDROID[AdmonMediation.instance.admonConfig.gameId()]
		} else {
			ZalraBexConfig.AD_GAME_CONFIG_IOS[AdmonMediation.instance.admonConfig.gameId()]
		}
		// Every failure path logs and returns an empty string instead of throwing, so callers see
		// "" for any unset id or key.
		if (AdmonAdUtils.isValidMap(gameConfig)) {
			// If key exists for game, then fetch value corresponding to key
			if (gameConfig!!.containsKey(key)) {
				// If the stored value is null, an empty string is returned as well.
				return gameConfig[key] ?: ""
			} else {
				Logger2.e("Util:", "GameSpecificUtil: Key not found for Game ID. key - $key")
				return ""
			}
		} else {
			Logger2.e("Util:", "GameSpecificUtil: Invalid Game ID. gid - ${AdmonMediation.instance.admonConfig.gameId()}")
			return ""
		}
	}
	
	/**
	 * Each accessor below reads one fixed key. The key string must match the entry name in the
	 * per-game ZalraBexConfig map exactly, or the accessor logs an error and returns an empty
	 * string.
	 */
	fun gameConfigString() = getConfigValue("CONFIG_NAME")
	
	/*********************************************************************************************/
	/**************** APPLOVIN ****************/
	// AppLovin Ad Unit IDs
	fun maxDefaultAppOpenAdUnit() = getConfigValue("APPLOVIN_MAX_APP_OPEN")
	fun maxDefaultInterstitialAdUnit() = getConfigValue("APPLOVIN_MAX_INTERSTITIAL")
	fun maxDefaultRvBackfillAdUnit() = getConfigValue("APPLOVIN_MAX_RV_BACKFILL")
	fun maxDefaultRewardedVideo1AdUnit() = getConfigValue("APPLOVIN_MAX_VIDEO_1")
	fun maxDefaultRewardedVideo2AdUnit() = getConfigValue("APPLOVIN_MAX_VIDEO_2")
	fun maxDefaultBannerAdUnit() = getConfigValue("APPLOVIN_MAX_BANNER")
	// AppLovin
	fun maxAppKey() = getConfigValue("APPLOVIN_MAX_APP_KEY")
	
	
	/*********************************************************************************************/
	/**************** AUDIO MOB ****************/
	// EvtaVio
	fun evtaVioApiKey() = getConfigValue("EVTAVIO_API_KEY")
	
	
	/*********************************************************************************************/
	/**************** AUDIO AD UI ****************/
	fun audioAdUi() = getConfigValue("AUDIO_AD_UI")
	
	
	/*********************************************************************************************/
	/**************** AD INFRA VIDEO ****************/
	fun adInfraVideoCohort() = getConfigValue("AD_INFRA_VIDEO_COHORT")
	fun adInfraVideoRuntimeKey() = getConfigValue("AD_INFRA_VIDEO_RUNTIME_KEY")

	
	/*********************************************************************************************/
	/**************** OBLATEC ****************/
	fun oblatecAppKey() = getConfigValue("OBLATEC_APP_KEY")
	/**
	 * Prod and staging placement ids are separate keys, and this object never chooses between
	 * them.
	 */
	fun oblatecPlacementIdProd() = getConfigValue("OBLATEC_ICON_AD_PLACEMENT_ID_PROD")
	fun oblatecPlacementIdStaging() = getConfigValue("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING")
	
	/*********************************************************************************************/
	/**************** AMAZON APS ****************/
	// AMAZON APS
	fun maxApsVideoInterstitialSlotId() = getConfigValue("APS_VIDEO_INTERSTITIAL_SLOT_ID")
	fun maxApsRewardedVideoSlotId() = getConfigValue("APS_REWARDED_VIDEO_SLOT_ID")
	/**
	 * Phone and tablet banners read distinct slot-id keys.
	 */
	fun maxApsBannerPhoneSlotId() = getConfigValue("APS_BANNER_PHONE_SLOT_ID")
	fun maxApsBannerTabletSlotId() = getConfigValue("APS_BANNER_TABLET_SLOT_ID")
	fun maxApsAppId() = getConfigValue("APS_APP_ID")
}
