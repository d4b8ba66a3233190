/*
 * Wraps the ad-mediation layer. initialize builds the shared mediation data, downloads config,
 * creates the MediationBridge and passes the starting consent to it. Most later calls check
 * AdmonMediation's isInitialized flag and return false or nothing until it is set; otherwise they
 * log and delegate to the bridge. The track methods each forward to admonConfig.trackCounter with
 * a fixed category key, or one the caller gives, followed by their fields in order. consentStatus
 * holds the last consent value given to the bridge.
 */
package app.mediation.bridge

import admon.mediation.AdmonMediation

import util.Logger2
import app.util2.AdmonAdUtils

import app.audio3.MediationData

import ads.AdTrackingState

import config.ConfigDownloadManager
import config.MediationConfig

class MediationManager {

    /**
     * Set by initialize, grantConsent and revokeConsent; getConsentStatus returns it only once
     * AdmonMediation is initialized and returns false before that.
     */
    private var consentStatus: Boolean = false
    var mediationController: MediationBridge? = null
    val mediationConfig = MediationConfig()
    val mediationData = MediationData()
    /**
     * Starts true; it shows whether onAppPause or onAppResume ran last.
     */
    var onAppActivity = true

    /**
     * Order matters here. The downloaded config is applied before the bridge exists, and the
     * bridge's features are set up before its feature controller is read for the session config. A
     * null maxController passes null to updateSessionConfig. Consent goes to the bridge last. This
     * must run before any method that dereferences mediationController with !!.
     */
    fun initialize(consentStatus: Boolean) {
        Logger2.d("Mediation:", "initialize")
        mediationData.initialize()
        val configManager = ConfigDownloadManager()
        configManager.initialize()

        mediationConfig.updateConfig(configManager)

        mediationController = MediationBridge()
        mediationController!!.initializeMediationFeatures()

        mediationConfig.updateSessionConfig(mediationController!!.maxController?.getFeatureControllerInstance())

        mediationController!!.initializeMediation(consentStatus)
        this.consentStatus = consentStatus
    }

    /**
     * grantConsent and revokeConsent change the local flag and the bridge together. Before
     * initialization both are skipped, so consentStatus stays unchanged.
     */
    fun grantConsent() {
        if (!AdmonMediation.getInstance().isInitialized) return
        Logger2.d("Mediation:", "grantConsent")
        consentStatus = true
        mediationController!!.grantConsent()
    }

    fun revokeConsent() {
        if (!AdmonMediation.getInstance().isInitialized) return
        Logger2.d("Mediation:", "revokeConsent")
        consentStatus = false
        mediationController!!.revokeConsent()
    }

    fun getConsentStatus(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "getConsentStatus - $consentStatus")
        return consentStatus
    }

    fun updateUserIdentifier(userId: String) {
        if (!AdmonMediation.getInstance().isInitialized) return
        Logger2.d("Mediation:", "updateUserIdentifier")
        mediationController!!.updateUserIdentifier(userId)
    }

    /**
     * There is no isInitialized check here, so a call before initialize throws a
     * NullPointerException from !!. Data is saved before the bridge is told of the pause.
     */
    fun onAppPause() {
        onAppActivity = false
        mediationData.saveData()
        mediationController!!.onAppPause()
    }

    fun onAppResume() {
        onAppActivity = true
        mediationController!!.onAppResume()
    }

    /**
     * No initialization guard; a null from the bridge passes straight through.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        return mediationController!!.getAdUnitForAdUnitId(adUnitId)
    }

    fun isInterstitialAvailable(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "isInterstitialAvailable")
        return mediationController!!.isInterstitialAvailable()
    }

    fun showInterstitial(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "showInterstitial")
        return mediationController!!.showInterstitial()
    }

    fun isRewardedVideoAvailable(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "isRewardedVideoAvailable")
        return mediationController!!.isRewardedVideoAvailable()
    }

    /**
     * The cap and session rewarded-video counters rise only when the bridge reports true. A false
     * result leaves them untouched.
     */
    fun showRewardedVideo(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "showRewardedVideo")
        val result = mediationController!!.showRewardedVideo()
        if (result) {
            AdmonMediation.getInstance().applicationData.incrementCapRVCount()
            AdmonMediation.getInstance().applicationData.incrementSessionRVWatched()
        }

        return result
    }

    /**
     * No track method checks isInitialized. Each passes its six fields to trackCounter in the same
     * order after a fixed category key, here "debug".
     */
    fun trackDebug(
        p: String, c: String, o: String,
        f: String, g: String, s: String) {

        AdmonMediation.getInstance().admonConfig.trackCounter(
            "debug",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    fun trackException(p: String, c: String, o: String,
                       f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "exception",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    fun trackId(p: String, c: String, o: String,
                f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "ad_tracking_id",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * The second field comes from the unit's interpretedAdType through getTrackAdType. The current
     * screen from applicationData fills the fourth field, so callers pass no value for it.
     */
    fun trackAdWithAdUnit(adUnit: AdTrackingState, c: String,
                          f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "ad_tracking_max",
            AdmonAdUtils.getTrackAdType(adUnit.interpretedAdType),
            c,
            AdmonMediation.getInstance().applicationData.getScreen(),
            f,
            g,
            s
        )
    }

    /**
     * Derives the ad type the same way as trackAdWithAdUnit, but keeps the caller's o as the
     * fourth field.
     */
    fun trackCreativeWithAdUnit(
        adUnit: AdTrackingState, c: String, o: String,
        f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "ad_tracking_creative",
            AdmonAdUtils.getTrackAdType(adUnit.interpretedAdType),
            c,
            o,
            f,
            g,
            s
        )
    }

    fun trackHealth(
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        // Nothing is sent while health tracking is disabled. Otherwise the event goes under
        // "ad_tracking_max" with "health" in the ad-type slot.
        if (!AdmonMediation.getInstance().isHealthTrackingEnabled) return

        AdmonMediation.getInstance().admonConfig.trackCounter(
            "ad_tracking_max",
            "health",
            c,
            o,
            f,
            g,
            s
        )
    }

    fun trackConsent(
        p: String, c: String, o: String,
        f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "consent",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    fun trackConsentSdk(
        p: String, c: String, o: String,
        f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "consent_sdk",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    fun trackILRD(p: String, c: String, o: String,
                  f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "max_ilrd",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * The caller chooses the category key k.
     */
    fun track(k: String,
              p: String, c: String, o: String,
              f: String, g: String, s: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            k,
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Uses the same category as trackAdWithAdUnit, but the ad name is given directly instead of
     * being derived from an AdTrackingState.
     */
    fun trackAd(adName: String, eventName: String, notes: String,
                duration: String, mode: String, variant: String) {
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "ad_tracking_max",
            adName,
            eventName,
            notes,
            duration,
            mode,
            variant
        )
    }

    fun showMediationDebugger() {
        if (!AdmonMediation.getInstance().isInitialized) return
        Logger2.d("Mediation:", "showMediationDebugger")
        mediationController!!.showMediationDebugger()
    }

    fun showBanner() : Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "showBanner")
        return mediationController!!.showBanner()
    }

    fun hideBanner() : Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "hideBanner")
        return mediationController!!.hideBanner()
    }

    fun isPlacementPlaying(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) return false
        Logger2.d("Mediation:", "isPlacementPlaying")
        return mediationController!!.isPlacementPlaying()
    }

    /**
     * No initialization guard, so initialize must already have set mediationController.
     */
    fun onPuzzleClear() {
        // Notify the mediation controller
        mediationController!!.onPuzzleClear()
    }

    /**
     * Only stores the screen in mediationData; nothing reaches the bridge here.
     */
    fun setScreenAfterAppPause(screen: String) {
        mediationData.setScreenAfterAppPause(screen)
    }
}
