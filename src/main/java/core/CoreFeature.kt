package core

import admon.mediation.AdmonMediation
import ads.surfacing.WelriLiaFeature
import ads.surfacing.banner.BannerSurfacingFeature
import app.util2.Logger2
import app.welrilia.InterstitialWelriLia
import feature.rvcaching.RvCachingFeature
import kotlinx.serialization.json.JsonObject

/**
 * The session's core features: the reduced rewarded video, rewarded caching and the WelriLia
 * surfacing of video, interstitial and banner, each started by its switch in the app's config.
 */
class CoreFeature {
    private val reducedRewardedVideo = ReducedRewardedVideo()
    private val rvCaching = RvCachingFeature()
    private val videoWelriLia = WelriLiaFeature()
    private val interstitialWelriLia = InterstitialWelriLia()
    private val bannerSurfacing = BannerSurfacingFeature()

    fun getReducedRewardedVideo() = reducedRewardedVideo

    internal fun getRvCaching() = rvCaching

    fun initialize() {
        Logger2.d("Feature:", "CoreFeature: initialize")
        val config = AdmonMediation.instance.admonConfig
        reducedRewardedVideo.initialize()
        if (config.featureRVCachingEnabled()) rvCaching.initialize()
        if (config.featureWelriLiaVideoEnabled()) videoWelriLia.initialize()
        if (config.featureWelriLiaInterstitialEnabled()) interstitialWelriLia.initialize()
        if (config.featureWelriLiaBannerEnabled()) bannerSurfacing.initialize()
    }

    /**
     * Adds each enabled surfacing feature's part: "asv" (video), "asi" (interstitial) and "asb"
     * (banner).
     */
    fun getSessionData(data: JsonObject): JsonObject =
        bannerSurfacing.getSessionData(interstitialWelriLia.getSessionData(videoWelriLia.getSessionData(data)))

    /**
     * No grant is held back by the core features, so the data passes as it is.
     */
    fun getGrantApprovedData(data: JsonObject): JsonObject = data

    fun onPopupDismissed(data: JsonObject) {
        Logger2.d("Feature:", "CoreFeature: onPopupDismissed $data")
    }

    fun onPuzzleClear() {
        AdmonMediation.instance.mediation.mediationData.decPopupShownPuzzleGap()
    }
}
