/*
 * Manages the single MAX banner slot named "BANNER": it creates and registers the ad unit, loads,
 * shows and hides it, and updates it from SDK callbacks. Unit state lives in maps owned by
 * maxController.maxPlatform, so changes are written back with updateNameToAdUnitMap. updateAdUnit
 * is the path that registers a unit together with an ad unit id. initialize must finish before
 * show or hide can succeed. showRequested links the calls: it keeps freshly loaded banners hidden,
 * and it lets onAdLoaded show the banner once a requested load completes.
 */
package mediation.max

import ad.max.MaxAdUnit
import admon.health.AdmonMediationHealth
import admon.mediation.SessionConfig
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxController
import ads.AdUnit
import ads.AdUnitController
import app.util2.AdmonAdUtils
import app.util2.Logger2

class MaxBannerAdapter(private var maxController: MaxController) : AdUnitController {
    /**
     * Set by show and cleared by hide. load reads it to decide whether to hide a new banner, and
     * onAdLoaded reads it to decide whether to show one.
     */
    private var showRequested = false
    /**
     * Becomes true only at the end of an initialize that found or created a unit. show and hide
     * return false until then.
     */
    private var initialized: Boolean = false
    /**
     * Holds the applicationData.screen value from the last tracked view. It starts empty.
     */
    private var lastScreenName = ""

    /**
     * Returns a unit only when the name is "BANNER" and adUnitId passes validation, so any other
     * placement name yields null. The integer arguments and the "banner" string are passed to
     * MaxAdUnit as they stand.
     */
    private fun createBannerAdUnit(name: String, adUnitId: String?): MaxAdUnit? {
        Logger2.d("Mediation: Max:", "MaxBanners: createBannerAdUnit: name - $name adUnitId - $adUnitId")
        val adUnit: MaxAdUnit? = if (!AdmonAdUtils.isValidString(name) || name != "BANNER") {
            null
        } else if (!AdmonAdUtils.isValidString(adUnitId)) {
            null
        } else {
            MaxAdUnit(name, 2, 2, adUnitId!!, "banner")
        }
        return adUnit
    }

    private fun createBannerAdView(adUnit: MaxAdUnit?) {
        Logger2.d("Mediation: Max:", "MaxBanners: createBannerAdView: adUnit - $adUnit")
        if (adUnit == null) return
        maxController.maxPlatform.bannerCreateAdView(adUnit)
    }

    private fun bannerAdUnitForName(name: String): MaxAdUnit? {
        return maxController.maxPlatform.getBannerAdUnitForName(name)
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * SDK callbacks carry only an ad unit id, and this lookup maps that id back to the unit
     * registered through updateAdUnitIdToNameMap.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)
    }

    /**
     * Reads through to the platform's map on every access.
     */
    val nameToAdUnitMap: HashMap<String, MaxAdUnit>
        get() = maxController.maxPlatform.bannerNameToAdUnitMap

    /**
     * showRequested is cleared even when not initialized, so a later load keeps the banner hidden.
     * A "hidden" event is tracked only after the platform reports the hide succeeded.
     */
    override fun hide(): Boolean {
        Logger2.d("Mediation: Max:", "MaxBanners: hide")
        showRequested = false
        if (!initialized) return false
        val adUnit = bannerAdUnitForName("BANNER")
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in hide")
            return false
        }
        if (!maxController.maxPlatform.bannerHide(adUnit)) return false
        // behaviour joins three elapsed-time values with "@". prices multiplies revenue by 1000,
        // so 0.0025 becomes "@2.5". related leaves an empty field between the name and
        // requestCount.
        val behaviour = adUnit.getAdTimeSinceLoad().toString() + "@" + adUnit.getAdTimeSinceView() + "@" + adUnit.getAdTimeSinceGameViewRequest()
        val prices = "@" + adUnit.revenue * 1000
        val related = adUnit.adUnitId + "@" + adUnit.name + "@@" + adUnit.requestCount
        SessionConfig.instance.mediation.trackAdWithAdUnit(adUnit, "hidden", behaviour, prices, related)
        return true
    }

    /**
     * Reuses a unit already registered by updateAdUnit. Otherwise it tries to create one with no
     * id. If that yields null, it tracks a failed init and returns with initialized still false.
     */
    override fun initialize() {
        Logger2.d("Mediation: Max:", "MaxBanners: initialize")
        var adUnit = bannerAdUnitForName("BANNER")
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxBanners: adUnit not created till initialize")
            adUnit = createBannerAdUnit("BANNER", null)
            if (adUnit == null) {
                Logger2.w("Mediation: Max:", "MaxBanners: Could not initialize banners")
                SessionConfig.instance.mediation.trackAd("banner", "banner_init", "", "fail", "", "")
                return
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
            updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
        }
        // The view is created and the first load started before initialized is set. load does not
        // check that flag, so it can run here.
        createBannerAdView(adUnit)
        load("BANNER")
        SessionConfig.instance.mediation.trackAd("banner", "banner_init", "", "success", "", "")
        AdmonMediationHealth.checkInitialization("BANNER")
        initialized = true
    }

    /**
     * Unlike load and show, this looks up the given placement name rather than "BANNER". It
     * reports only the loaded flag, so a unit that is still loading counts as unavailable.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxBanners: isAvailable: placement - $placementName")
        val adUnit = bannerAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in show")
            return false
        }
        return adUnit.loaded
    }

    /**
     * Always works on the "BANNER" unit; placementName is only logged. While a request is in
     * flight it returns true without issuing another one, so repeated calls do not inflate
     * requestCount.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxBanners: load")
        val adUnit = bannerAdUnitForName("BANNER")
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in load $placementName")
            return false
        }

        if (adUnit.loadInProgress) {
            Logger2.d("Mediation: Max:", "MaxBanners: Banner load already in progress")
            return true
        }

        Logger2.d("Mediation: Max:", "MaxBanners: Calling to load banner")
        // Bookkeeping happens before the platform call. On failure only loadInProgress is rolled
        // back, so requestCount keeps the failed attempt.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // When the banner price ceiling is enabled, cpmCeil changes only if the platform accepts
        // the new bids. If the bids are rejected, the previous ceiling stays in place.
        if (maxController.maxFeatureControllerInstance.priceCeilingBanner.isFeatureEnabled()) {
            val cpmCeilToSet = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmCeilToSet
            if (maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmCeilToSet, null, false)) {
                adUnit.cpmCeil = cpmCeilToSet
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }

        SessionConfig.instance.featureController.uidIntegration.setUidTokenToNetworks()
        // A rejected request is tracked as request_fail and clears loadInProgress, so the next
        // load call can try again.
        if (!maxController.maxPlatform.bannerLoad(adUnit, maxController.maxAmazon.isBannerEligible, false)) {
            SessionConfig.instance.mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            return false
        }

        // retryCount 1 gives "fresh" and 2 gives "retry", followed by the current ceiling and
        // floor, e.g. retry@<ceil>@<floor>.
        val behaviour = (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
        val related = adUnit.adUnitId + "@@@" + adUnit.requestCount
        SessionConfig.instance.mediation.trackAdWithAdUnit(adUnit, "request", adUnit.getAdTimeSinceView().toString(), behaviour, related)
        // Keep the banner hidden until a show has been requested.
        if (!showRequested) {
            maxController.maxPlatform.bannerHide(adUnit)
        }
        return true
    }

    /**
     * This and the following callbacks wrap the SDK info as a "BANNER" ad and forward it to the
     * mediation controller. The !! throws if no controller is set.
     */
    fun onAdClicked(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxBanners: Banner clicked")
        SessionConfig.instance.mediation.mediationController!!.onAdClicked(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxBanners: Banner collapsed")
        SessionConfig.instance.mediation.mediationController!!.onAdCollapsed(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "MaxBanners: Banner view failed")
        SessionConfig.instance.mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd(ad, "BANNER"), error)
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxBanners: Banner expanded")
        SessionConfig.instance.mediation.mediationController!!.onAdExpanded(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    /**
     * Resets the unit to unloaded, with zero revenue and no network, so isAvailable returns false
     * and the next show starts a new load. Unlike onAdLoaded, nothing is forwarded to the
     * controller.
     */
    fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger2.d("Mediation: Max:", "MaxBanners: Banner load failed")
        // The lookup returns AdUnit?, so the result is cast to MaxAdUnit?. A non-null unit of
        // another type would throw a ClassCastException here.
        val adUnit = getAdUnitForAdUnitId(adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in onAdLoadFailed")
            return
        }
        adUnit.loadInProgress = false
        adUnit.loaded = false
        adUnit.revenue = 0.0
        adUnit.loadedNetwork = ""
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Stores the load time, revenue and network first. It then shows the banner if a show was
     * requested during the load, and notifies the controller last.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxBanners: Banner loaded")
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in onAdLoaded")
            return
        }

        adUnit.loadInProgress = false
        adUnit.loaded = true
        adUnit.setLoadTimeStamp()
        adUnit.revenue = ad.revenue
        adUnit.loadedNetwork = ad.networkName
        updateNameToAdUnitMap(adUnit.name, adUnit)
        if (showRequested) {
            show("BANNER")
        }
        SessionConfig.instance.mediation.mediationController!!.onAdLoaded(AdmonAdUtils.createAdmonAd(ad, "BANNER"))
    }

    /**
     * Stores the ceiling in force when revenue was paid. This change is not written back through
     * updateNameToAdUnitMap.
     */
    fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as MaxAdUnit?
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in onAdRevenuePaid")
        } else {
            adUnit.cpmCeilPostImpression = maxController.maxFeatureControllerInstance.priceCeilingBanner.cpmCeilToSet
        }
    }

    /**
     * Has an empty body, so a reload request has no effect on this adapter.
     */
    override fun reload(placementName: String) {}
    /**
     * showRequested is set before any check. Even a call made before initialize, or while a load
     * is pending, leads onAdLoaded to call show again.
     */
    override fun show(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxBanners: show: placement - $placementName")
        showRequested = true

        if (!initialized) return false

        if (!AdmonAdUtils.isValidString(placementName)) {
            Logger2.e("Mediation: Max:", "MaxBanners: placement name not valid for banner in show")
            return false
        }
        val adUnit = bannerAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in show")
            return false
        }

        // Returns true without showing. Because showRequested is now set, onAdLoaded calls show
        // when the load finishes.
        if (adUnit.loadInProgress) {
            Logger2.d("Mediation: Max:", "MaxBanners: Banner load already in progress")
            return true
        }

        // An unloaded unit starts a load of "BANNER" instead, and the result of that load becomes
        // the return value.
        if (adUnit.loaded == false) {
            return load("BANNER")
        }

        // The view count and view timestamp are updated only after the platform reports that the
        // show succeeded.
        if (!maxController.maxPlatform.bannerShow(adUnit, false)) return false

        adUnit.incViewCount()
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // A view is tracked only once per screen.
        if (lastScreenName != SessionConfig.instance.applicationData.screen) {
            lastScreenName = SessionConfig.instance.applicationData.screen
            val behaviour = adUnit.getAdTimeSinceLoad().toString() + "@" + adUnit.getAdTimeSinceView() + "@" + adUnit.getAdTimeSinceGameViewRequest()
            val prices = adUnit.loadedNetwork + "@" + adUnit.revenue * 1000
            val related = adUnit.adUnitId + "@@@" + adUnit.requestCount
            SessionConfig.instance.mediation.trackAdWithAdUnit(adUnit, "view", behaviour, prices, related)
        }
        return true
    }

    /**
     * Only the first id in adUnitIds is used. The health check sees the placement and id before
     * either is validated. A placement other than "BANNER" makes createBannerAdUnit return null,
     * so nothing is registered.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        val adUnitId = if (adUnitIds.isNotEmpty()) adUnitIds.get(0) else ""
        AdmonMediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger2.d("Mediation: Max:", "MaxBanners: updateAdUnit $adUnitId")
        if (!AdmonAdUtils.isValidString(placementName) || !AdmonAdUtils.isValidString(adUnitId)) {
            Logger2.e("Mediation: Max:", "MaxBanners: parameter name not valid for banner in updateAdUnit")
            return
        }
        val adUnit = createBannerAdUnit(placementName, adUnitId)
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxBanners: Banner could not assign ad unit Id")
            return
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // Both maps are updated, so name lookups and id-based callback lookups resolve to the same
        // unit.
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    /**
     * Unit changes made in load, show and the load callbacks are written back to the platform's
     * name map through this call.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: MaxAdUnit) {
        maxController.maxPlatform.updateBannerNameToAdUnitMap(name, adUnit)
    }
}
