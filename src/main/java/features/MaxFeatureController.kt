/*
 * Holds one instance of each MAX feature for the session. initialize starts only the features
 * whose admon config switch is on. Pause, resume and puzzle-clear calls are forwarded to the app
 * open feature, and pause also saves the price ceiling data. The eligibility answers that
 * MediationConfig asks for are read from these instances, even when a feature was never
 * initialized, so such a feature answers from its uninitialized state.
 */
package features

import admon.mediation.AdmonMediation
import ads.FeatureEligibilityProvider
import app.appopen.AppOpenFeature
import app.caching.InterstitialCachingV3Feature
import app.mediation.priceceiling.PriceCeilingBannerFeature
import app.util2.Logger2
import ixtelin.IxteLinFeature
import mediation.DtBuildFeature
import mediation.multibanner.MultipleBannerFeature

/**
 * The MAX runtime features of the session. Each starts only when the app turns its switch on, and
 * answers the session config's eligibility questions.
 */
class MaxFeatureController : FeatureEligibilityProvider {
    val itCachingV3 = InterstitialCachingV3Feature()
    val ixteLin = IxteLinFeature()
    val surfacingAppOpen = AppOpenFeature()
    internal val multipleBanner = MultipleBannerFeature()
    val priceCeilingBanner = PriceCeilingBannerFeature()
    internal val dtBuild = DtBuildFeature()

    override fun initialize() {
        Logger2.d("Mediation: Max: Feature:", "MaxFeatureController: initialize")
        val config = AdmonMediation.instance.admonConfig
        if (config.featureITCachingV3Enabled()) itCachingV3.initialize()
        if (config.featureIxteLinEnabled()) ixteLin.initialize()
        if (config.featureAppOpenEnabled()) surfacingAppOpen.initialize()
        if (config.featureMultipleBannerCachingEnabled()) multipleBanner.initialize()
        if (config.featurePriceCeilingBannerEnabled()) priceCeilingBanner.initialize()
        // DT build starts only when both its feature switch and the config's dtBuild flag are on.
        if (config.featureDTBuildEnabled() && config.dtBuild()) dtBuild.initialize()
    }

    override fun appPause() {
        surfacingAppOpen.appPause()
        priceCeilingBanner.saveData()
    }

    override fun appResume() {
        surfacingAppOpen.appResume()
    }

    fun onPuzzleClear() {
        surfacingAppOpen.onPuzzleClear()
    }

    /**
     * The cpm of each impression; banner impressions feed the price ceiling.
     */
    fun onImpressionReceived(mediationAdType: Int, cpm: Double) {
        // Only ad type 2 reaches the price ceiling, the same type MediationConfig uses for banner
        // base default eligibility; other types are dropped.
        if (mediationAdType == 2) priceCeilingBanner.updateBannerImpressionReceived(cpm)
    }

    /**
     * The base default lists are the control group's: variant 0 of each format.
     */
    override fun getBaseDefaultEligibility(adType: Int, variant: Int): Boolean = variant == 0

    /**
     * DT answers come from dtBuild whether or not it was initialized.
     */
    override fun getDTBuildBannerEligibility(variant: Int): Boolean = dtBuild.getBannerEligibility(variant)

    override fun getDTBuildInterstitialEligibility(variant: Int): Boolean = dtBuild.getInterstitialEligibility(variant)

    override fun getDTBuildVideoEligibility(variant: Int): Boolean = dtBuild.getVideoEligibility(variant)

    /**
     * Early cohort ignores the variant: every format is eligible whenever the feature switch is
     * on, so MediationConfig picks the early cohort lists first for banner, interstitial and
     * video.
     */
    override fun getEarlyCohortBannerEligibility(variant: Int): Boolean = AdmonMediation.instance.admonConfig.featureEarlyCohortEnabled()

    override fun getEarlyCohortInterstitialEligibility(variant: Int): Boolean = AdmonMediation.instance.admonConfig.featureEarlyCohortEnabled()

    override fun getEarlyCohortVideoEligibility(variant: Int): Boolean = AdmonMediation.instance.admonConfig.featureEarlyCohortEnabled()

    override fun getITCachingV3Eligibility(): Boolean = itCachingV3.isMultipleInterstitialsEnabled

    override fun getITCachingV3MaxAdUnitCount(): Int = itCachingV3.maxInterstitialAdUnits

    override fun getMultipleBannerEligibility(): Boolean = multipleBanner.isFeatureEnabled

    override fun getMultipleBannerMaxAdUnitCount(): Int = multipleBanner.maxBannerAdUnits

    override fun getPriceCeilingBannerEligibility(): Boolean = priceCeilingBanner.isFeatureEnabled()
}
