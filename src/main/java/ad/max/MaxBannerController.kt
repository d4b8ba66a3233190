/*
 * Forwards each banner operation to one of two back ends: a multiple-banner implementation or a
 * single legacy adapter. The multipleBanner feature flag on the MaxController picks the back end,
 * and it is read again on every call. initialize must run first. It reports integration health,
 * stops early when banner mediation is disabled in config, and otherwise sets up the selected back
 * end and sets initialized. show, hide and getAdTimeSinceLoad check that flag. Lifecycle callbacks
 * and lookups go to whichever back end the flag selects at that moment. initialize only set up the
 * back end that was selected when it ran.
 */
package ad.max

import ads.AdTrackingState
import ads.banner.MaxMultipleBanners
import admon.health.AdmonMediationHealth
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import app.util2.AdmonAdUtils
import app.util2.Logger2
import mediation.max.MaxBannerAdapter

class MaxBannerController(private val maxController: MaxController) {
    /**
     * Stays false when config disables banner mediation. In that case show and hide return false
     * and getAdTimeSinceLoad returns Long.MAX_VALUE.
     */
    var initialized: Boolean = false
    /**
     * Both back ends are built when the controller is built, whatever the flag says. Only the
     * selected one is initialized.
     */
    val legacyBanner: MaxBannerAdapter = MaxBannerAdapter(maxController)
    val multipleBanner: MaxMultipleBanners = MaxMultipleBanners(maxController)

    /**
     * On pause only the multiple-banner back end is hidden. With the flag off, the legacy banner
     * is left as it is.
     */
    fun appPause() {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.hide()
        }
    }

    fun appResume() {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.handleBannerLoadResume()
        }
    }

    /**
     * With multiple banners enabled, the controller-wide time since load is returned and the
     * adUnit argument is ignored. Before initialization the result is Long.MAX_VALUE, the largest
     * value a Long can hold.
     */
    fun getAdTimeSinceLoad(adUnit: AdTrackingState): Long {
        if (!this.initialized) {
            Logger2.e("Mediation: Max:", "BannerController: getAdTimeSinceLoad: Banner not initialized")
            return Long.MAX_VALUE
        }
        return if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.adTimeSinceLoad
        } else {
            adUnit.getAdTimeSinceLoad()
        }
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        return if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.getAdUnitForAdUnitId(adUnitId)
        } else {
            this.legacyBanner.getAdUnitForAdUnitId(adUnitId)
        }
    }

    /**
     * Casts to MaxAdUnit, so any other AdTrackingState subtype throws ClassCastException. Each
     * value is formatted with "%.6f" and followed by a comma. With ceiling c, floor f and
     * post-impression ceiling p, the result is "c,f,p," when multiple banners are enabled and
     * "c,p," otherwise. The result is an empty string when either ceiling fails isValidString.
     */
    fun getDynamicBidTrackValues(adUnit: AdTrackingState): String {
        val maxAdUnit = adUnit as MaxAdUnit
        val cpmCeil = maxAdUnit.cpmCeil
        val cpmFloor = maxAdUnit.cpmFloor
        val cpmCeilPostImpression = maxAdUnit.cpmCeilPostImpression
        var trackValues = ""
        if (AdmonAdUtils.isValidString(cpmCeil) && AdmonAdUtils.isValidString(cpmCeilPostImpression)) {
            trackValues = AdmonAdUtils.formatStringDouble(cpmCeil.toDouble(), "%.6f") + ","
            // The floor is included only on the multiple-banner path and is not checked by
            // isValidString before parsing.
            if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
                trackValues = trackValues + AdmonAdUtils.formatStringDouble(cpmFloor.toDouble(), "%.6f") + ","
            }
            trackValues = trackValues + AdmonAdUtils.formatStringDouble(cpmCeilPostImpression.toDouble(), "%.6f") + ","
        }
        return trackValues
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.getNameForAdUnitId(adUnitId)
        } else {
            this.legacyBanner.getNameForAdUnitId(adUnitId)
        }
    }

    /**
     * The legacy path returns the adapter's map property directly, while the multiple-banner path
     * calls a method.
     */
    fun getNameToAdUnitMap(): Map<String, MaxAdUnit?> {
        return if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.getNameToAdUnitMap()
        } else {
            this.legacyBanner.nameToAdUnitMap
        }
    }

    fun hide(): Boolean {
        if (!this.initialized) {
            Logger2.e("Mediation: Max:", "BannerController: hide: Banner not initialized")
            return false
        }
        return if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.hide()
        } else {
            this.legacyBanner.hide()
        }
    }

    /**
     * Integration health is reported before the config check, so it is recorded even when banners
     * are disabled. initialized is set only after the back end's initialize returns.
     */
    fun initialize() {
        AdmonMediationHealth.checkIntegration("BANNER", AdmonMediation.instance.admonConfig.mediationBannerEnabled())
        if (!AdmonMediation.instance.admonConfig.mediationBannerEnabled()) {
            return
        }
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.initialize()
        } else {
            this.legacyBanner.initialize()
        }
        this.initialized = true
    }

    /**
     * After forwarding, the click is recorded on the shared mediation data as "banner_click" for
     * either back end.
     */
    fun onAdClicked(ad: MaxAdInfo) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdClicked(ad)
        } else {
            this.legacyBanner.onAdClicked(ad)
        }
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "banner_click"
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdCollapsed(ad)
        } else {
            this.legacyBanner.onAdCollapsed(ad)
        }
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdDisplayFailed(ad, error)
        } else {
            this.legacyBanner.onAdDisplayFailed(ad, error)
        }
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdExpanded(ad)
        } else {
            this.legacyBanner.onAdExpanded(ad)
        }
    }

    fun onAdLoadFailed(adUnitId: String, error: String) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdLoadFailed(adUnitId, error)
        } else {
            this.legacyBanner.onAdLoadFailed(adUnitId, error)
        }
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdLoaded(ad)
        } else {
            this.legacyBanner.onAdLoaded(ad)
        }
    }

    fun onAdRevenuePaid(ad: MaxAdInfo) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.onAdRevenuePaid(ad)
        } else {
            this.legacyBanner.onAdRevenuePaid(ad)
        }
    }

    /**
     * The two back ends get different arguments: an empty string for multiple banners and "BANNER"
     * for the legacy adapter.
     */
    fun show(): Boolean {
        if (!this.initialized) {
            Logger2.e("Mediation: Max:", "BannerController: show: Banner not initialized")
            return false
        }
        return if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.show("")
        } else {
            this.legacyBanner.show("BANNER")
        }
    }

    /**
     * Checks only the config flag, not initialized, so ad units can be updated before initialize
     * has run.
     */
    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.instance.admonConfig.mediationBannerEnabled()) {
            return
        }
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.updateAdUnit(placementName, adUnitIds)
        } else {
            this.legacyBanner.updateAdUnit(placementName, adUnitIds)
        }
    }

    fun updateNameToAdUnitMap(name: String, adUnit: MaxAdUnit) {
        if (this.maxController.maxFeatureControllerInstance.multipleBanner.isFeatureEnabled) {
            this.multipleBanner.updateNameToAdUnitMap(name, adUnit)
        } else {
            this.legacyBanner.updateNameToAdUnitMap(name, adUnit)
        }
    }
}
