/*
 * Wraps one MAX controller behind pass-through methods that check for null first, and turns
 * incoming ad events into listener calls for each placement. Because isSupported returns true,
 * construction creates the controller at once. Each delegating method first checks
 * isControllerReady; if the check fails, it returns null, false, an empty list or nothing. Each
 * event method reads the AdInfo placement string and calls the matching method on the listeners
 * held by the AdmonMediation singleton. Nothing happens when those listeners are null or the
 * placement is not recognised.
 */
package app.mediation.bridge

import admon.mediation.AdInfo
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxController
import ads.AdTrackingState

/**
 * Delegates mediation calls to the MAX controller and forwards ad events
 * to the registered mediation listeners.
 */
class MediationBridge {
    
    /**
     * This field is public and mutable. Setting it to null makes isControllerReady false, and from
     * then on every delegating method returns its neutral result.
     */
    var maxController: MaxController? = null
    
    /**
     * Runs once per instance. Since isSupported always returns true, each new bridge starts with
     * its own controller.
     */
    init {
        if (isSupported()) {
            maxController = MaxController()
        }
    }
    
    /**
     * Check if mediation is supported (always true).
     */
    fun isSupported(): Boolean = true
    
    /**
     * Check if mediation controller is ready.
     */
    fun isControllerReady(): Boolean = isSupported() && maxController != null
    
    /**
     * Returns null both when there is no controller and when the controller finds no unit for the
     * id, so callers cannot tell these two cases apart.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        return if (isControllerReady()) {
            maxController?.getAdUnitForAdUnitId(adUnitId)
        } else {
            null
        }
    }

    fun getAdUnitForName(name: String): AdTrackingState? {
        return if (isControllerReady()) {
            maxController?.getAdUnitForName(name)
        } else {
            null
        }
    }

    /**
     * Copies the controller's names into a new list, so the caller owns the result. The list stays
     * empty if the controller is missing or returns null.
     */
    fun getInterstitialPlacementNames(): List<String> {
        val list = ArrayList<String>()
        if (isControllerReady()) {
            maxController?.getInterstitialPlacementNames()?.let { list.addAll(it) }
        }
        return list
    }

    /**
     * Works the same way as the interstitial version: the caller gets a new, possibly empty list.
     */
    fun getRewardedVideoPlacementNames(): List<String> {
        val list = ArrayList<String>()
        if (isControllerReady()) {
            maxController?.getRewardedVideoPlacementNames()?.let { list.addAll(it) }
        }
        return list
    }

    fun grantConsent() {
        if (isControllerReady()) {
            maxController?.grantConsent()
        }
    }

    /**
     * The elvis fallback turns a null from the safe call into false, so the result is false
     * whenever there is no controller.
     */
    fun hideBanner(): Boolean {
        return if (isControllerReady()) {
            maxController?.hideBanner() ?: false
        } else {
            false
        }
    }

    fun initializeMediation(safeAreaBgEnabled: Boolean) {
        if (isControllerReady()) {
            maxController?.mediationInitialize(safeAreaBgEnabled)
        }
    }

    fun initializeMediationFeatures() {
        if (isControllerReady()) {
            maxController?.featureInitialize()
        }
    }

    fun isInterstitialAvailable(): Boolean {
        return if (isControllerReady()) {
            maxController?.isInterstitialPlacementAvailable() ?: false
        } else {
            false
        }
    }

    fun isPlacementPlaying(): Boolean {
        return if (isControllerReady()) {
            maxController?.isPlacementPlaying() ?: false
        } else {
            false
        }
    }

    fun isRewardedVideoAvailable(): Boolean {
        return if (isControllerReady()) {
            maxController?.isRewardedVideoPlacementAvailable() ?: false
        } else {
            false
        }
    }

    fun onAppPause() {
        if (isControllerReady()) {
            maxController?.onAppPause()
        }
    }

    fun onAppResume() {
        if (isControllerReady()) {
            maxController?.onAppResume()
        }
    }


    fun onPuzzleClear() {
        if (isControllerReady()) {
            maxController?.onPuzzleClear()
        }
    }

    fun revokeConsent() {
        if (isControllerReady()) {
            maxController?.revokeConsent()
        }
    }

    fun showBanner(): Boolean {
        return if (isControllerReady()) {
            maxController?.showBanner() ?: false
        } else {
            false
        }
    }

    /**
     * Returns whatever the controller reports for the show attempt. It is false when there is no
     * controller, without trying to show anything.
     */
    fun showInterstitial(): Boolean {
        return if (isControllerReady()) {
            maxController?.showInterstitialPlacement() ?: false
        } else {
            false
        }
    }

    fun showMediationDebugger() {
        if (isControllerReady()) {
            maxController?.showMediationDebugger()
        }
    }

    fun showRewardedVideo(): Boolean {
        return if (isControllerReady()) {
            maxController?.showRewardedVideoPlacement() ?: false
        } else {
            false
        }
    }

    fun updateNameToAdUnitMap(adUnit: AdTrackingState) {
        if (isControllerReady()) {
            maxController?.updateNameToAdUnitMap(adUnit)
        }
    }

    fun updateUserIdentifier(userId: String) {
        if (isControllerReady()) {
            maxController?.updateUserIdentifier(userId)
        }
    }
    
    // Ad event callbacks, forwarded to the mediation listeners by placement
    
    fun onAdClicked(ad: AdInfo) {
        // Only the four exact upper-case placement strings are matched. Any other value, including
        // a different letter case, is ignored without a callback.
        when (ad.adPlacement) {
            "INTERSTITIAL" ->  AdmonMediation.instance.mediationListeners?.onInterstitialAdClicked(ad)
            "REWARDED" -> AdmonMediation.instance.mediationListeners?.onRewardedVideoAdClicked(ad)
            "BANNER" -> AdmonMediation.instance.mediationListeners?.onBannerAdClicked(ad)
            "APP_OPEN" -> AdmonMediation.instance.mediationListeners?.onAppOpenAdClicked(ad)
            else -> { }
        }
    }

    /**
     * Collapse and expand events are forwarded only for banners; other placements produce no
     * callback.
     */
    fun onAdCollapsed(ad: AdInfo) {
        when (ad.adPlacement) {
            "BANNER" -> AdmonMediation.instance.mediationListeners?.onBannerAdCollapsed(ad)
            else -> { }
        }
    }

    fun onAdDisplayFailed(ad: AdInfo, error: String) {
        when (ad.adPlacement) {
            "INTERSTITIAL" ->  AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(ad, error)
            "REWARDED" -> AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(ad, error)
            "BANNER" -> AdmonMediation.instance.mediationListeners?.onBannerAdDisplayFailed(ad, error)
            "APP_OPEN" -> AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayFailed(ad, error)
            else -> { }
        }
    }

    /**
     * Click and display-failure events have a banner branch, but this method does not, so banner
     * display events are dropped here.
     */
    fun onAdDisplayed(ad: AdInfo) {
        when (ad.adPlacement) {
            "INTERSTITIAL" -> AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayed(ad)
            "REWARDED" -> AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed(ad)
            "APP_OPEN" -> AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayed(ad)
            else -> { }
        }
    }

    fun onAdExpanded(ad: AdInfo) {
        when (ad.adPlacement) {
            "BANNER" -> AdmonMediation.instance.mediationListeners?.onBannerAdExpanded(ad)
            else -> { }
        }
    }

    /**
     * isRewardGet reaches only the rewarded listener. Callers that leave it out report the
     * rewarded ad as closed without a reward. Banner hides are not forwarded.
     */
    fun onAdHidden(ad: AdInfo, isRewardGet: Boolean = false) {
        when (ad.adPlacement) {
            "INTERSTITIAL" -> AdmonMediation.instance.mediationListeners?.onInterstitialAdHidden(ad)
            "REWARDED" -> AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(ad, isRewardGet)
            "APP_OPEN" -> AdmonMediation.instance.mediationListeners?.onAppOpenAdHidden(ad)
            else -> { }
        }
    }

    /**
     * A load of either full-screen type reads both availabilities again from the singleton's
     * mediation and passes them to listeners in one call. For example, an interstitial load while
     * no rewarded ad is ready may report (true, false). Banner and app-open loads trigger nothing.
     */
    fun onAdLoaded(ad: AdInfo) {
        when (ad.adPlacement) {
            "INTERSTITIAL", "REWARDED" -> {
                val isInterstitialAvailable = AdmonMediation.instance.mediation.isInterstitialAvailable()
                val isRewardedAvailable = AdmonMediation.instance.mediation.isRewardedVideoAvailable()
                AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialAvailable, isRewardedAvailable)
            }
        }
    }
    
}
