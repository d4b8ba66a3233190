package ads.rewarded

import ads.AdTrackingState
import bidding.amazon.AmazonBids
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import banner.MaxBannerAdUnit
import admon.mediation.max.MaxAdBridge
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import admon.mediation.ActivityHolder
import core.SessionConfig
import util.AdUtils
import util.Logger2

/**
 * MaxBannerManager class contains methods to load-show banner ads using applovin mediation
 */
object MaxBannerManager {

    // region <<<<<<<<<<<  CONSTANT PROPERTIES >>>>>>>>>>>>>

    // maps between adUnitIds, adUnit-names and maxAdUnit obj
    private val nameByAdUnitId = HashMap<String, String>()
    /**
     * Values are nullable: a name can be registered with a null unit, and lookups then return null
     * just as for an unknown name.
     */
    private val adUnitByName = HashMap<String, MaxBannerAdUnit?>()

    // this map holds the banner adObj against each adUnitId
    private val adViewByAdUnitId = HashMap<String, MaxAdView>()

    /**
     * Returns the backing map itself, not a copy, so changes made through it are seen by every
     * lookup in this object.
     */
    val nameToAdUnitMap
        get() = adUnitByName

    // endregion

    // region <<<<<<<<<<<  CONSTANT METHODS >>>>>>>>>>>>>>

    /**
     * add adview to activity
     *
     * @param activity activity using this object
     * @param finalMaxAdView banner adview to be added to activity
     */
    fun addAdViewToActivity(activity: Activity, finalMaxAdView: MaxAdView) {
        // The content root is a FrameLayout, so the gravity that createAdView sets on
        // FrameLayout.LayoutParams decides whether the banner sits at the top or the bottom. Must
        // run on the UI thread.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(finalMaxAdView)
    }

    /**
     * make adview invisible for banner
     *
     * @param view banner adview
     */
    fun hideAndStopRefresh(view: MaxAdView) {
        // GONE also frees the banner's layout space; refresh is stopped too so a hidden banner
        // does not keep fetching new creatives.
        view.visibility = View.GONE
        view.stopAutoRefresh()
    }

    /**
     * stop changing the content of adview for banner
     *
     * @param view banner adview
     */
    fun stopRefreshForLoad(view: MaxAdView) {
        view.stopAutoRefresh()
    }

    /**
     * make adview visible
     *
     * @param view banner adview
     */
    fun showBannerView(view: MaxAdView) {
        view.visibility = View.VISIBLE
    }

    /**
     * stop changing the content of adview for user
     *
     * @param view banner adview
     */
    fun stopRefreshForShow(view: MaxAdView) {
        view.stopAutoRefresh()
    }

    /**
     * start changing the content of adview
     *
     * @param view banner adview
     */
    fun startRefresh(view: MaxAdView) {
        view.startAutoRefresh()
    }

    // endregion

    // region <<<<<<<<<<<  PUBLIC METHODS >>>>>>>>>>>>>>>>>

    /**
     * create banner adview object
     *
     * @param adUnit banner adUnit with details for max
     */
    fun createAdView(adUnit: MaxBannerAdUnit) {
        // return if adObj already exists
        if (getAdViewForAdUnitId(adUnit.adUnitId) != null) {
            // Keeps at most one MaxAdView per adUnitId, so repeated calls never attach a second
            // view.
            return
        }

        // get activity instance
        val activity = ActivityHolder.getInstance().activity!!

        // create banner adview obj
        val view = MaxAdView(adUnit.adUnitId, activity)
        // The unit's name is passed as the placement, so callbacks report that name rather than
        // the id.
        view.setPlacement(adUnit.name)
        // Check if Limited Ad Types is enabled and if current phase is 2 or above
        if (SessionConfig.getInstance().featureController.velnoRioInit.isFeatureEnabled) {
            // get current phase
            val currentPhase = SessionConfig.getInstance().featureController.velnoRioInit.currentPhase
            
            // get banner's refresh rate from config
            val bannerRefreshRate = SessionConfig.getInstance().featureController.velnoRioInit.bannerRefreshRate

            // set banner refresh rate
            if (currentPhase >= 2 && bannerRefreshRate > 0) {
                // Only in phase 2 or later and only with a positive rate; otherwise no refresh
                // override is set on the view.
                view.setExtraParameter("ad_refresh_seconds", bannerRefreshRate.toString())
            }
        }
        // Transparent, so the screen behind the banner stays visible before a creative is drawn.
        val color = activity.resources.getColor(android.R.color.transparent, activity.theme)
        view.setBackgroundColor((color))
        view.setExtraParameter("adaptive_banner", "true")
        // The adaptive height is in dp and LayoutParams need pixels, e.g. 50 dp on a density-3.0
        // screen gives 150 px.
        val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
        // Full screen width, with the height fixed to the adaptive banner size.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        if (SessionConfig.getInstance().admonConfig.mediationBannerPlacementAtTop()) {
            layoutParams.gravity = Gravity.TOP
        } else {
            layoutParams.gravity = Gravity.BOTTOM
        }
        view.layoutParams = layoutParams

        // add adview to activity on ui thread
        activity.runOnUiThread {
            // Attaching is posted to the UI thread, so the listeners and the map entry below may
            // be in place before the view is actually attached.
            addAdViewToActivity(activity, view)
        }

        // set banner adview callbacks
        view.setRevenueListener(MaxAdBridge)
        // One shared bridge receives the callbacks of every banner view.
        view.setListener(MaxAdBridge)
        view.setAdReviewListener(MaxAdBridge)
        view.setRequestListener(MaxAdBridge)

        // set adumit id adview obj map
        updateAdUnitIdToViewMap(adUnit.adUnitId, view)
    }

    /**
     * get banner adUnit object wrt adUnitId
     *
     * @param adUnitId banner adUnitId
     * @return banner adunit object
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        // Resolves id to name to unit; null if either step has no entry.
        val adUnitName: String? = getNameForAdUnitId(adUnitId)
        return if (adUnitName == null) {
            null
        } else {
            getAdUnitForName(adUnitName)
        }
    }

    /**
     * get the banner adunit object wrt name
     *
     * @param name name of adUnit
     * @return banner adUnit obj
     */
    fun getAdUnitForName(name: String): MaxBannerAdUnit? {
        return if (adUnitByName.containsKey(name)) {
            adUnitByName.get(name)
        } else {
            null
        }
    }

    /**
     * get the adUnit object for with null adView.
     *
     * @return adUnit object for first adUnit with null adView, If nothing found returns null
     */
    fun getAdUnitWithNullAdView(): MaxBannerAdUnit? {
        // get all the adUnits names and sort them alphabetically
        val adUnitsNames = nameToAdUnitMap.keys.toMutableList()
        // Alphabetical order makes the pick repeatable: with "BANNER_A" and "BANNER_B" both
        // lacking a view, "BANNER_A" is returned.
        adUnitsNames.sort()

        // iterate through all adUnits
        val maxBanner = adUnitsNames.iterator()
        var adUnitId = ""
        while (maxBanner.hasNext()) {
            // get the current adUnitObject name
            val adUnit = getAdUnitForName(maxBanner.next())

            // if banner not initialized and adUnitObject not null
            if (adUnit != null) {
                // if adView is null break
                if (getAdViewForAdUnitId(adUnit.adUnitId) == null) {
                    // The first unit in that order without a view wins; units registered as null
                    // are skipped.
                    adUnitId = adUnit.adUnitId
                    break
                }
            }
        }

        // return adUnit which matched criteria else null
        return getAdUnitForAdUnitId(adUnitId) as MaxBannerAdUnit?
    }

    /**
     * get name for adUnitId
     *
     * @param adUnitId banner adUnitId
     * @return name for adUnitId
     */
    fun getNameForAdUnitId(adUnitId: String): String? {
        return if (nameByAdUnitId.containsKey(adUnitId)) {
            nameByAdUnitId.get(adUnitId)
        } else {
            null
        }
    }

    /**
     * get number of adUnits initialized (adViews stored in the map)
     *
     * @return number of adUnits initialized
     */
    fun getNumberOfAdUnitsInitialised(): Int {
        var initCount = 0
        try{
            // count every stored adView
            adViewByAdUnitId.entries.forEach { entry ->
                initCount += 1
            }
        }catch (e : Exception){
            // HashMap iteration can throw if the map changes meanwhile; the count reached so far
            // is returned after logging. Every stored view counts, whether shown, hidden or
            // loaded.
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: Exception in calculating number of adUnits initialized", e)
        }
        return initCount
    }

    /**
     * get the banner adview wrt adUnitId
     *
     * @param adUnitId adUnitId of banner
     * @return adview for adunitid
     */
    fun getAdViewForAdUnitId(adUnitId: String): MaxAdView? {
        return if (adViewByAdUnitId.containsKey(adUnitId)) {
            adViewByAdUnitId.get(adUnitId)
        } else {
            null
        }
    }

    /**
     * hide the adView for adUnit corresponding to tag name
     *
     * @param adUnit banner adUnit object
     * @return true if adview exists for input adUnit
     */
    fun hide(adUnit: MaxBannerAdUnit): Boolean {
        // get adview object wrt input adUnitId
        val view = getAdViewForAdUnitId(adUnit.adUnitId)
        // createAdView must run first for this unit; without a view nothing is hidden and false is
        // returned.
        if (view == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in hide")
            return false
        }
        // Throws a NullPointerException if no activity is held.
        val activity = ActivityHolder.getInstance().activity!!
        // True is returned before the hide has actually run on the UI thread.
        activity.runOnUiThread {
            hideAndStopRefresh(view)
        }
        return true
    }

    /**
     * load a banner ad for banner
     *
     * @param adUnit banner adUnit with details for max
     * @param useAmazonBids Amazon bids is true if amazon bids has to be added to this ad, false otherwise
     * @param stopRefreshAfterLoad true if auto refresh of adView has to be stopped after load, false otherwise
     * @return true if adview exists for adunit, false otherwise
     */
    fun load(adUnit: MaxBannerAdUnit, useAmazonBids: Boolean, stopRefreshAfterLoad: Boolean): Boolean {
        // get adview wrt adUnitId
        val view = getAdViewForAdUnitId(adUnit.adUnitId)
        if (view == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in load ${adUnit.name}")
            return false
        }

        // if amazon bids is to be used then load a amazon loader
        if (useAmazonBids) {
            // On the Amazon path loadAd is not called here; the view is handed over to AmazonBids
            // instead.
            AmazonBids.getAmazonBannerBids(view)
        } else {
            // load a banner
            view.loadAd()
        }

        // if auto refresh of adView has to be stopped then stop it
        if(stopRefreshAfterLoad){
            // Posted to the UI thread, so the stop may run after the load request has already gone
            // out.
            val activity = ActivityHolder.getInstance().activity!!
            activity.runOnUiThread {
                stopRefreshForLoad(view)
            }
        }
        return true
    }

    /**
     * set adUnitId to maxAdView object mapping
     *
     * @param adUnitId adUnitId of corresponding banner
     * @param view banner adView object
     */
    fun updateAdUnitIdToViewMap(adUnitId: String, view: MaxAdView) {
        // Replaces any earlier view for the id without destroying it or removing it from the
        // layout.
        adViewByAdUnitId.put(adUnitId, view)
        val viewStored = adViewByAdUnitId.get(adUnitId)
        // log an error if adUnitId and adView mapping is not stored properly
        if (viewStored == null || viewStored !== view) {
            Logger2.e("Mediation: Max:", "MaxBanners: Banner updateAdUnitIdToViewMap could not write to map")
        }
    }

    /**
     * set dynamic bids for banner b2b/post bid tech
     *
     * @param adUnit adUnit for banner
     * @param bidValue primary bid value
     * @param secondaryBidValue secondary bid value
     * @param disablePrecache true to disable precache, false otherwise
     * @return true if adView is present for input adUnit, false otherwise
     */
    fun setDynamicBids(adUnit: MaxBannerAdUnit, bidValue: String?, secondaryBidValue: String?, disablePrecache: Boolean): Boolean {
        // get adView object for adUnitId
        val view = getAdViewForAdUnitId(adUnit.adUnitId)
        if (view == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in set dynamic bids ${adUnit.name}")
            return false
        }

        var _bidValue = bidValue
        var _secondaryBidValue = secondaryBidValue
        // An empty bid becomes "1000.0" and an empty secondary bid becomes "0.0"; any other value,
        // including null, passes on unchanged to the isValidString checks, e.g. "2.5" stays "2.5".
        if (bidValue == "") {
            _bidValue = "1000.0"
        }
        if (secondaryBidValue == "") {
            _secondaryBidValue = "0.0"
        }

        // add bid value and secondary bid value
        if (AdUtils.isValidString(_bidValue)) {
            // When a value fails isValidString, this call leaves that key untouched.
            view.setExtraParameter("mCv4b", _bidValue)
        }
        if (AdUtils.isValidString(_secondaryBidValue)) {
            view.setExtraParameter("jC7Fp", _secondaryBidValue)
        }
        if (disablePrecache) {
            // Only ever sets "true"; passing false never clears an earlier setting.
            view.setExtraParameter("disable_precache", "true")
        }

        // adUnitid adview obj map
        updateAdUnitIdToViewMap(adUnit.adUnitId, view)
        return true
    }

    /**
     * make the banner visible to user
     *
     * @param adUnit banner adUnit object
     * @param stopRefresh true if the content of adView must be constant till its shown to user, false otherwise
     * @return true if adView is present for adUnitId, false otherwise
     */
    fun show(adUnit: MaxBannerAdUnit, stopRefresh: Boolean): Boolean {
        // get adview object wrt adUnitId
        val view = getAdViewForAdUnitId(adUnit.adUnitId)
        if (view == null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in show")
            return false
        }

        // on ui thread show the view
        val activity = ActivityHolder.getInstance().activity!!
        // Both posts go through runOnUiThread in order, so the visibility change runs before the
        // refresh change. True is returned before either has run.
        activity.runOnUiThread {
            showBannerView(view)
        }

        if(stopRefresh){
            val activity = ActivityHolder.getInstance().activity!!
            activity.runOnUiThread {
                stopRefreshForShow(view)
            }
        }
        else{
            // Without stopRefresh, refresh is restarted, undoing any stop made by load or hide.
            val activity = ActivityHolder.getInstance().activity!!
            activity.runOnUiThread {
                startRefresh(view)
            }
        }
        return true
    }

    /**
     * set adUnitId to adUnitName mapping
     *
     * @param adUnitId to map
     * @param name to map
     */
    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        // One name per id; a later call for the same id overwrites the earlier name.
        nameByAdUnitId.put(adUnitId, name)
        val nameStored = nameByAdUnitId.get(adUnitId)
        // log an error if adUnitId and adUnitName mapping are not stored properly
        if (!AdUtils.isValidString(nameStored) || nameStored != name) {
            Logger2.e("Mediation: Max:", "MaxBanners: Banner updateAdUnitIdToNameMap could not write to map")
        }
    }

    /**
     * set adunit object and its name corresponding to the map
     *
     * @param adUnitName name to map
     * @param adUnit adUnit object to map
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: MaxBannerAdUnit?) {
        // Storing null is allowed, but the check below then always logs the write error.
        adUnitByName.put(adUnitName, adUnit)
        val storedAdUnit = adUnitByName.get(adUnitName)
        // log an error if adUnitName and adUnit mapping are not stored properly
        if (storedAdUnit == null || storedAdUnit !== adUnit) {
            Logger2.e("Mediation: Max:", "MaxBanners: Banner updateNameToAdUnitMap could not write to map")
        }
    }

    // endregion
}
