/*
 * Reports configuration lifecycle health: each method logs a debug line under "Health: Config:"
 * and then passes an event name and four string fields to the shared mediation's trackHealth, with
 * unused fields sent as empty strings. The download outcome reuses the event name
 * config_downloaded, and "true" or "false" in the first field tells success from failure.
 * checkConfigOpted is the only method that reads config state.
 */
package admon.health

import admon.mediation.AdmonMediation
import app.adconfig.VariantConfig
import util.Logger2

object AdmonConfigHealth {

    fun checkConfigOpted(userConfig: VariantConfig) {
        Logger2.d("Health: Config:", "Config Opted")
        // Joins the four experiment variants with "@" in the fixed order banner, interstitial,
        // w2e, app open. For variants 1, 2, 3 and 4 the result is "1@2@3@4". The leading
        // toString() makes each + a String concatenation.
        val adConfigVariant = AdmonMediation.getInstance().admonConfig
            .getExperimentVariant("admon_banner_max").toString() + "@" +
                AdmonMediation.getInstance().admonConfig
                    .getExperimentVariant("admon_inter_max") + "@" +
                AdmonMediation.getInstance().admonConfig
                    .getExperimentVariant("admon_w2e_max") + "@" +
                AdmonMediation.getInstance().admonConfig
                    .getExperimentVariant("admon_appopen_max")
        // Keeps the same four-slot order as adConfigVariant, so the fields can be matched by
        // position.
        val userVariant = userConfig.bannerVariant.toString() + "@" + userConfig.interstitialVariant + "@" + userConfig.videoVariant + "@" + userConfig.appOpenVariant
        val userType = userConfig.bannerUserType + "@" + userConfig.interstitialUserType + "@" + userConfig.videoUserType + "@" + userConfig.appOpenUserType
        AdmonMediation.getInstance().mediation.trackHealth(
            "config_opted", adConfigVariant, userVariant, userType, ""
        )
    }

    fun checkRuntimeDownloadAttempt() {
        Logger2.d("Health: Config:", "Runtime Download Attempt")
        AdmonMediation.getInstance().mediation.trackHealth(
            "config_download_attempt", "", "", "", ""
        )
    }

    fun checkRuntimeDownloadFailed(failureMessage: String?) {
        Logger2.d("Health: Config:", "Runtime Download Failed")
        // A null failureMessage is sent as "No Message", so this field is never null.
        AdmonMediation.getInstance().mediation.trackHealth(
            "config_downloaded", "false", if (failureMessage == null) "No Message" else failureMessage, "", ""
        )
    }

    fun checkRuntimeDownloaded() {
        Logger2.d("Health: Config:", "Runtime Downloaded")
        AdmonMediation.getInstance().mediation.trackHealth(
            "config_downloaded", "true", "", "", ""
        )
    }

    fun checkRuntimeLoaded() {
        Logger2.d("Health: Config:", "Runtime Loaded")
        AdmonMediation.getInstance().mediation.trackHealth(
            "config_loaded", "", "", "", ""
        )
    }

    fun checkRuntimeSaved() {
        Logger2.d("Health: Config:", "Runtime Saved")
        AdmonMediation.getInstance().mediation.trackHealth(
            "config_saved", "", "", "", ""
        )
    }
}
