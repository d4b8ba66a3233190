package admon.mediation

import ads.oblatec.OblatecAds
import evtavio.EvtaVioAdManager

/**
 * Each AudioPlatform call goes straight to the static EvtaVioAdManager or OblatecAds method, and
 * return values pass through unchanged. The bridge keeps no state, so the order of calls and any
 * threading rules are up to the caller.
 */
class AdNetworkBridge: AudioPlatform {
    override fun evtaVioForceCloseAd() {
        EvtaVioAdManager.forceCloseAd()
    }
    override fun evtaVioInitialize(id: String, debug: Boolean) {
        EvtaVioAdManager.initialize(id, debug)
    }
    override fun evtaVioPauseAd() {
        EvtaVioAdManager.pauseAd()
    }
    override fun evtaVioResumeAd() {
        EvtaVioAdManager.resumeAd()
    }
    override fun evtaVioShow(timer: Int): Boolean {
        return EvtaVioAdManager.show(timer)
    }
    override fun evtaVioUpdateAvailability() {
        EvtaVioAdManager.updateAvailability()
    }
    override fun oblatecAdAvailable(): Boolean {
        return OblatecAds.isAdAvailable()
    }
    override fun oblatecDestroyAd(active: Boolean): Boolean {
        return OblatecAds.destroy(active)
    }
    override fun oblatecForceCloseAd() {
        OblatecAds.forceCloseAd()
    }
    override fun oblatecGrantConsent() {
        OblatecAds.grantConsent()
    }
    override fun oblatecInitialize(id: String, waitSeconds: Int) {
        OblatecAds.initialize(id, waitSeconds)
    }
    override fun oblatecPauseAd() {
        OblatecAds.pauseAd()
    }
    override fun oblatecResumeAd() {
        OblatecAds.resumeAd()
    }
    override fun oblatecRevokeConsent() {
        OblatecAds.revokeConsent()
    }
    override fun oblatecShow() {
        OblatecAds.show()
    }
    /**
     * The puzzle number is passed to updateLogoAds as it is.
     */
    override fun oblatecUpdateVariant(puzzle: Int) {
        OblatecAds.updateLogoAds(puzzle)
    }
}
