/*
 * Tracks whether selective ad-SDK initialization is on for this session and which ad unit IDs it
 * covers. updateEligibility turns the feature on unless the admon_selective_init experiment
 * variant is 0; initialize just calls it, and loadRuntime always reports success.
 * getSessionAdUnitIds fills four per-format lists from the mediation config, dropping blank IDs,
 * and returns them concatenated. checkAndVerifyAdUnit then accepts only IDs in those lists while
 * the feature is on. sendTracking reports the mode and the joined lists when the config enables
 * this feature.
 */
package ixtelin

import ads.RuntimeLoader
import admon.health.AdmonFeatureHealth
import admon.mediation.AdmonMediation
import app.util2.Logger2

class IxteLinFeature : RuntimeLoader {

    /**
     * Stays false until updateEligibility passes the experiment check; nothing in this class sets
     * it back to false.
     */
    private var featureEnabled = false

    /**
     * Filled only by getSessionAdUnitIds; until then checkAndVerifyAdUnit matches no ID while the
     * feature is on.
     */
    private val bannerAdUnits = mutableListOf<String>()
    private val interstitialAdUnits = mutableListOf<String>()
    private val videoAdUnits = mutableListOf<String>()
    private val appOpenAdUnits = mutableListOf<String>()

    fun isFeatureEnabled(): Boolean = featureEnabled

    override fun initialize() {
        Logger2.d("Mediation: Max: Feature:", "IxteLin: initialize")

        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        return true
    }

    override fun updateEligibility() {
        Logger2.d("Mediation: Max: Feature:", "IxteLin: updateEligibility")

        // Variant 0 returns before the health check and leaves the feature off.
        if (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_selective_init") == 0) {
            return
        }

        AdmonFeatureHealth.checkEligibility("IxteLin", true, "", "")

        featureEnabled = true
        Logger2.d("Mediation: Max: Feature:", "IxteLin: feature enabled")
    }

    fun checkAndVerifyAdUnit(adUnitId: String): Boolean {
        if (!featureEnabled) {
            // With the feature off, every ad unit is allowed through.
            return true
        }

        var initializedSdk = false
        // An ID found in any of the four lists counts; an unmatched one is logged as a skip and
        // rejected.
        if (bannerAdUnits.contains(adUnitId) || interstitialAdUnits.contains(adUnitId) || videoAdUnits.contains(
                adUnitId
            ) || appOpenAdUnits.contains(adUnitId)
        ) {
            initializedSdk = true
        }

        if (!initializedSdk) {
            AdmonMediation.instance.mediation.trackDebug("IxteLin", "skip", adUnitId, "", "", "")
        }

        return initializedSdk
    }


    fun getSessionAdUnitIds(): List<String> {
        val mediationConfig = AdmonMediation.instance.mediation.mediationConfig

        bannerAdUnits.addAll(mediationConfig.bannerAdUnit)
        // Trimming is used only for the test, so whitespace-only IDs such as " " are removed while
        // kept IDs retain their spacing.
        bannerAdUnits.removeAll { it.trim().isEmpty() }

        interstitialAdUnits.addAll(mediationConfig.interstitialAdUnit)
        interstitialAdUnits.removeAll { it.trim().isEmpty() }

        videoAdUnits.addAll(mediationConfig.videoAdUnit)
        // Rewarded backfill units share the video list, so they are verified and reported together
        // with the video units.
        videoAdUnits.addAll(mediationConfig.rvBackfillAdUnit)
        videoAdUnits.removeAll { it.trim().isEmpty() }

        appOpenAdUnits.addAll(mediationConfig.appOpenAdUnit)
        appOpenAdUnits.removeAll { it.trim().isEmpty() }


        // The returned order is banner, interstitial, video, then app open.
        val adUnitIds = mutableListOf<String>()
        adUnitIds.addAll(bannerAdUnits)
        adUnitIds.addAll(interstitialAdUnits)
        adUnitIds.addAll(videoAdUnits)
        adUnitIds.addAll(appOpenAdUnits)

        return adUnitIds
    }

    fun sendTracking() {
        if (!AdmonMediation.instance.admonConfig.featureIxteLinEnabled()) {
            return
        }

        // The mode reflects featureEnabled at the moment of the call.
        val mode = if (featureEnabled) "selective_init" else "normal_init"
        // Each list becomes one string joined by '@'; for example ["a","b"] becomes "a@b" and an
        // empty list becomes "".
        val units1 = bannerAdUnits.joinToString("@")
        val units2 = interstitialAdUnits.joinToString("@")
        val units3 = videoAdUnits.joinToString("@")

        val mediationController = AdmonMediation.instance.mediation.mediationController
        // The mediation controller must be non-null here or the !! throws; a null anywhere later
        // in the chain makes units4 empty.
        val surfacingAppOpen =
            mediationController!!.maxController?.maxFeatureControllerInstance?.surfacingAppOpen
        // App open units are only reported when app open ads are eligible in this session
        val units4 = if (surfacingAppOpen?.isAppOpenAdsEligibleInTheSession() == true) {
            appOpenAdUnits.joinToString("@")
        }else{""}

        AdmonMediation.instance.mediation.trackAd(
            "selective_init",
            mode,
            units1,
            units2,
            units3,
            units4
        )
    }
}
