/*
 * Implements MaxPlatform by forwarding each call, with its arguments unchanged, to a singleton
 * manager. App-open, banner, interstitial and rewarded-video calls go to their own managers,
 * consent, setup and the debugger go to MaxAdBridge, and Amazon setup goes to AmazonBids. The
 * class holds no fields, so all ad-unit state lives in those managers and every instance of the
 * bridge reads and changes the same data. For each format the managers keep two lookups, ad-unit
 * id to name and name to unit, and each lookup is filled by its own update method.
 */
package admon.mediation

import ad.max.MaxAdUnit
import ads.AdTrackingState
import ads.adunit.AdLoadRecord
import ads.interstitial.MaxAdUnit as InterstitialMaxAdUnit
import ads.rewarded.AppOpenAdManager
import ads.rewarded.MaxBannerManager
import ads.rewarded.MaxInterstitialManager
import ads.rewarded.RewardedVideoManager
import admon.mediation.max.MaxAdBridge
import bidding.amazon.AmazonBids
import mediation.max.appopen.AppOpenAdUnit
import java.util.HashMap

/**
 * Most members are expression-bodied, so their return types are inferred from the manager call; a
 * change to a manager's signature therefore changes or breaks the matching MaxPlatform override
 * here.
 */
class AdNetworkBridge2 : MaxPlatform {

    /**
     * App-open units are forwarded create, readiness, load and show calls; unlike interstitial and
     * rewarded video, no destroy call is routed for them.
     */
    override fun appOpenCreateAdObj(adUnit: AppOpenAdUnit) = AppOpenAdManager.createAdObj(adUnit)
    override fun appOpenIsReady(adUnit: AppOpenAdUnit) = AppOpenAdManager.isReady(adUnit)
    override fun appOpenLoad(adUnit: AppOpenAdUnit) = AppOpenAdManager.load(adUnit)
    override fun appOpenShow(adUnit: AppOpenAdUnit) = AppOpenAdManager.show(adUnit)

    override fun bannerCreateAdView(adUnit: MaxAdUnit) = MaxBannerManager.createAdView(adUnit)
    override fun bannerHide(adUnit: MaxAdUnit) = MaxBannerManager.hide(adUnit)
    /**
     * Both display flags pass straight through, so any visibility or animation rule lives in
     * MaxBannerManager.
     */
    override fun bannerLoad(adUnit: MaxAdUnit, loadingAnimation: Boolean, isVisible: Boolean) = MaxBannerManager.load(adUnit, loadingAnimation, isVisible)

    /**
     * bidName and bidValue may be null and are forwarded as null; the interstitial variant below
     * has the same shape.
     */
    override fun bannerSetDynamicBids(
        adUnit: MaxAdUnit,
        bidName: String?,
        bidValue: String?,
        enableCurrentBid: Boolean
    ) = MaxBannerManager.setDynamicBids(adUnit, bidName, bidValue, enableCurrentBid)

    override fun bannerShow(adUnit: MaxAdUnit, isVisible: Boolean) = MaxBannerManager.show(adUnit, isVisible)
    /**
     * Consent calls go to MaxAdBridge rather than to any per-format manager.
     */
    override fun grantConsent() = MaxAdBridge.grantConsent()
    override fun hasUserConsent() = MaxAdBridge.hasUserConsent()
    /**
     * The nullable placement list is handed over as the same reference, not copied here.
     */
    override fun initialize(startPlacement: MutableList<String>?) = MaxAdBridge.initialize(startPlacement)
    /**
     * Amazon setup goes to AmazonBids, apart from the MAX initialize call above; this class
     * imposes no order between the two.
     */
    override fun initializeAmazon(appId: String) = AmazonBids.initializeAmazon(appId)
    override fun interstitialCreateAdObj(adUnit: InterstitialMaxAdUnit) = MaxInterstitialManager.createAdObj(adUnit)
    override fun interstitialDestroy(adUnit: InterstitialMaxAdUnit) = MaxInterstitialManager.destroy(adUnit)
    override fun interstitialIsReady(adUnit: InterstitialMaxAdUnit) = MaxInterstitialManager.isReady(adUnit)
    /**
     * The force flag reaches MaxInterstitialManager unchanged.
     */
    override fun interstitialLoad(adUnit: InterstitialMaxAdUnit, force: Boolean) = MaxInterstitialManager.load(adUnit, force)

    override fun interstitialSetDynamicBids(
        adUnit: InterstitialMaxAdUnit,
        bidName: String?,
        bidValue: String?,
        enableCurrentBid: Boolean
    ) = MaxInterstitialManager.setDynamicBids(adUnit, bidName, bidValue, enableCurrentBid)

    override fun interstitialShow(adUnit: InterstitialMaxAdUnit) = MaxInterstitialManager.show(adUnit)
    override fun isDoNotSell() = MaxAdBridge.isDoNotSell()
    override fun revokeConsent() = MaxAdBridge.revokeConsent()
    override fun showMediationDebugger() = MaxAdBridge.showMediationDebugger()

    /**
     * Lookups by ad-unit id return AdTrackingState? for every format, while lookups by name return
     * the format's own unit type.
     */
    override fun getAppOpenAdUnitForAdUnitId(adUnitId: String): AdTrackingState? = AppOpenAdManager.getAdUnitForAdUnitId(adUnitId)
    override fun getAppOpenAdUnitForName(name: String): AppOpenAdUnit? = AppOpenAdManager.getAdUnitForName(name)
    override fun getAppOpenNameForAdUnitId(adUnitId: String): String? = AppOpenAdManager.getNameForAdUnitId(adUnitId)
    /**
     * The bridge adds no copy; callers get whatever nameToAdUnitMap yields, typed with nullable
     * values.
     */
    override fun getAppOpenNameToAdUnitMap(): HashMap<String, AppOpenAdUnit?> = AppOpenAdManager.nameToAdUnitMap
    override fun getBannerAdUnitForAdUnitId(adUnitId: String): AdTrackingState? = MaxBannerManager.getAdUnitForAdUnitId(adUnitId)
    override fun getBannerAdUnitForName(name: String): MaxAdUnit? = MaxBannerManager.getAdUnitForName(name)
    override fun getBannerAdUnitWithNullAdView(): MaxAdUnit? = MaxBannerManager.getAdUnitWithNullAdView()
    override fun getBannerNameForAdUnitId(adUnitId: String): String? = MaxBannerManager.getNameForAdUnitId(adUnitId)
    override fun getBannerNameToAdUnitMap(): HashMap<String, MaxAdUnit?> = MaxBannerManager.nameToAdUnitMap
    override fun getBannerNumberOfAdUnitsInitialised(): Int = MaxBannerManager.getNumberOfAdUnitsInitialised()
    override fun getInterstitialAdUnitForAdUnitId(adUnitId: String): AdTrackingState? = MaxInterstitialManager.getAdUnitForAdUnitId(adUnitId)
    override fun getInterstitialAdUnitForName(name: String): InterstitialMaxAdUnit? = MaxInterstitialManager.getAdUnitForName(name)
    override fun getInterstitialAdUnitWithLastInitializedAdObj(): InterstitialMaxAdUnit? = MaxInterstitialManager.getAdUnitWithLastInitializedAdObj()
    override fun getInterstitialAdUnitWithNullAdObj(): InterstitialMaxAdUnit? = MaxInterstitialManager.getAdUnitWithNullAdObj()

    override fun getInterstitialInitializedPlacementNames(): List<String> =
        MaxInterstitialManager.getInitializedPlacementNames()

    override fun getInterstitialNameForAdUnitId(adUnitId: String): String? = MaxInterstitialManager.getNameForAdUnitId(adUnitId)
    override fun getInterstitialNameToAdUnitMap(): HashMap<String, InterstitialMaxAdUnit?> = MaxInterstitialManager.nameToAdUnitMap
    override fun getInterstitialNumberOfAdUnitsInitialised(): Int = MaxInterstitialManager.getNumberOfAdUnitsInitialised()

    override fun getVideoAdUnitForAdUnitId(adUnitId: String): AdTrackingState? =
        RewardedVideoManager.getAdUnitForAdUnitId(adUnitId)

    override fun getVideoAdUnitForName(name: String): AdLoadRecord? =
        RewardedVideoManager.getAdUnitForName(name)

    override fun getVideoNameForAdUnitId(adUnitId: String): String? =
        RewardedVideoManager.getNameForAdUnitId(adUnitId)

    /**
     * Rewarded video exposes its map through getNameToAdUnitMap() rather than a nameToAdUnitMap
     * property as the other formats do.
     */
    override fun getVideoNameToAdUnitMap(): HashMap<String, AdLoadRecord?> =
        RewardedVideoManager.getNameToAdUnitMap()

    /**
     * One update call fills only one of a format's two lookups: this one maps id to name, and the
     * name-to-unit map has its own method.
     */
    override fun updateAppOpenAdUnitIdToNameMap(adUnitId: String, name: String) =
        AppOpenAdManager.updateAdUnitIdToNameMap(adUnitId, name)

    /**
     * The unit is nullable, so a name can be stored against null.
     */
    override fun updateAppOpenNameToAdUnitMap(name: String, adUnit: AppOpenAdUnit?) =
        AppOpenAdManager.updateNameToAdUnitMap(name, adUnit)

    override fun updateBannerAdUnitIdToNameMap(adUnitId: String, name: String) =
        MaxBannerManager.updateAdUnitIdToNameMap(adUnitId, name)

    override fun updateBannerNameToAdUnitMap(name: String, adUnit: MaxAdUnit?) =
        MaxBannerManager.updateNameToAdUnitMap(name, adUnit)

    override fun updateInterstitialAdUnitIdToNameMap(adUnitId: String, name: String) =
        MaxInterstitialManager.updateAdUnitIdToNameMap(adUnitId, name)

    override fun updateInterstitialNameToAdUnitMap(name: String, adUnit: InterstitialMaxAdUnit?) =
        MaxInterstitialManager.updateNameToAdUnitMap(name, adUnit)

    override fun updateUserIdentifier(syncId: String) = MaxAdBridge.updateUserIdentifier(syncId)

    /**
     * These two video updates use block bodies and so return Unit, unlike the expression-bodied
     * update methods above, whose return type follows the manager's.
     */
    override fun updateVideoAdUnitIdToNameMap(adUnitId: String, name: String) {
        RewardedVideoManager.updateAdUnitIdToNameMap(adUnitId, name)
    }

    override fun updateVideoNameToAdUnitMap(name: String, adUnit: AdLoadRecord?) {
        RewardedVideoManager.updateNameToAdUnitMap(name, adUnit)
    }

    override fun videoCreateAdObj(adUnit: AdLoadRecord) = RewardedVideoManager.createAdObj(adUnit)
    override fun videoDestroy(adUnit: AdLoadRecord) = RewardedVideoManager.destroy(adUnit)
    override fun videoIsReady(adUnit: AdLoadRecord) = RewardedVideoManager.isReady(adUnit)

    /**
     * The enable flag is forwarded as given.
     */
    override fun videoLoad(
        adUnit: AdLoadRecord,
        enable: Boolean
    ) = RewardedVideoManager.load(adUnit, enable)

    override fun videoShow(adUnit: AdLoadRecord) = RewardedVideoManager.show(adUnit)
}
