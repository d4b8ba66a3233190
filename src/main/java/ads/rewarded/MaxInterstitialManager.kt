package ads.rewarded

import ads.AdTrackingState
import bidding.amazon.AmazonBids
import admon.mediation.max.MaxAdBridge
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import admon.mediation.ActivityHolder
import interstitial.MaxInterstitialAdUnit
import util.AdUtils
import util.Logger2

/**
 * MaxInterstitialManager class contains methods to load-show interstitials ads using applovin mediation
 */
object MaxInterstitialManager {

    // region <<<<<<<<<<<  PROPERTIES >>>>>>>>>>>>>

    // maps between adUnitIds, adUnit-names and maxAdUnit obj
    private val nameByAdUnitId = HashMap<String, String>()
    /**
     * Values are nullable; a name registered with null behaves like an unknown name for lookups.
     */
    private val adUnitByName = HashMap<String, MaxInterstitialAdUnit?>()

    // this map holds the interstitial adObj against each adUnitId
    private val adObjByAdUnitId = HashMap<String, MaxInterstitialAd?>()


    /**
     * Returns the backing map itself, not a copy.
     */
    val nameToAdUnitMap
        get() = adUnitByName

    // endregion


    // region <<<<<<<<<<< methods related to AD OBJECT >>>>>>>>>>>>

    /**
     * get adObject for adUnitId
     *
     * @param adUnitId adunit id
     * @return adObject in the map associated with input adUnitId
     */
    private fun getAdObjForAdUnitId(adUnitId: String): MaxInterstitialAd? {
        if (adObjByAdUnitId.containsKey(adUnitId)) {
            val adObj = adObjByAdUnitId[adUnitId]
            return adObj
        } else {
            return null
        }
    }

    /**
     * update adObj corresponding the input adUnitId
     *
     * @param adUnitId adunit id
     * @param adObj adObj corresponding to adUnitId
     */
    private fun updateAdUnitIdToAdObjMap(adUnitId: String, adObj: MaxInterstitialAd?) {
        // if adObj object not present reset the value and return
        if (adObj == null) {
            // A null object removes the entry instead of storing null, so an entry only exists
            // while an ad object is held.
            adObjByAdUnitId.remove(adUnitId)
            return
        }

        // update the map with adObj and adUnitid values
        adObjByAdUnitId.put(adUnitId, adObj)
        val adObjStored = adObjByAdUnitId[adUnitId]
        // Identity check: the stored object must be the very instance that was passed in.
        if (adObjStored == null || adObjStored !== adObj) {
            Logger2.e("Mediation: Max:", "MaxInterstitials: Interstitial updateAdUnitIdToAdObjMap could not write to map")
        }
    }

    // endregion

    // region <<<<<<<<<<<  PUBLIC METHODS >>>>>>>>>>>>>>>>>

    /**
     * create interstitial adObj object
     *
     * @param adUnit interstitial adunit obj with details for max
     */
    fun createAdObj(adUnit: MaxInterstitialAdUnit) {
        // return if adObj already exists
        if (getAdObjForAdUnitId(adUnit.adUnitId) != null) {
            // At most one ad object per id; destroy must run before a new one can be created.
            return
        }

        // get adUnitId
        val adUnitId = adUnit.adUnitId

        // get activity instance
        val activity = ActivityHolder.getInstance().activity!!
        // The ad object is created with whichever activity is held at this moment; throws if none
        // is held.
        val adObj = MaxInterstitialAd(adUnitId, activity)

        // set interstitial callbacks
        adObj.setRevenueListener(MaxAdBridge)
        // One shared bridge receives the callbacks of every interstitial.
        adObj.setListener(MaxAdBridge)
        adObj.setAdReviewListener(MaxAdBridge)
        adObj.setRequestListener(MaxAdBridge)

        // set adumit id adobj obj map
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, adObj)
    }

    /**
     * destroy interstitial ad before reloading again
     *
     * @param adUnit interstitial adUnit object
     */
    fun destroy(adUnit: MaxInterstitialAdUnit) {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        // return if adObj obj is not present for input adUnitId
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxInterstitials: adObj not present for interstitial in reloadInterstitial")
            return
        }
        Logger2.d("Mediation: Max:", "MaxInterstitials: destroying adObj - ${adObj.adUnitId}")
        // destroy thr current adObj
        adObj.destroy()
        // Removing the entry after destroy lets createAdObj build a fresh object for this id.
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, null)
    }

    /**
     * get adUnitObj object wrt adUnitId
     *
     * @param adUnitId interstitial adUnitId
     * @return interstitial adunit object
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        val adUnitName: String? = getNameForAdUnitId(adUnitId)
        return if (adUnitName == null) {
            null
        } else {
            getAdUnitForName(adUnitName)
        }
    }

    /**
     * get the max adunit object wrt name
     *
     * @param name name of adUnit
     * @return interstitial adUnit object
     */
    fun getAdUnitForName(name: String): MaxInterstitialAdUnit? {
        return if (adUnitByName.containsKey(name)) {
            adUnitByName.get(name)
        } else {
            null
        }
    }

    /**
     * get the latest adunit object whose adobj object is not null and the adunit name is not RV_BACKFILL
     *
     * @return adUnitObject for first object with initialized interstitial object, If nothing found returns null
     */
    fun getAdUnitWithLastInitializedAdObj(): MaxInterstitialAdUnit? {
        // get all the adUnits names and sort them in descending order
        var adUnitsNames = nameToAdUnitMap.keys.toMutableList()
        // Descending order picks the lexically last name first, e.g. "INTERSTITIAL_2" is checked
        // before "INTERSTITIAL".
        adUnitsNames.sortDescending()

        // iterate through all adUnits
        val interstitialAdUnitName = adUnitsNames.iterator()
        var adUnitId = ""
        while (interstitialAdUnitName.hasNext()) {
            // get the current adUnitObject name
            val adUnit = getAdUnitForName(interstitialAdUnitName.next())

            // skip null adUnits and RV_BACKFILL
            if (adUnit != null && adUnit.name != "RV_BACKFILL") {
                // if adObj exist break
                if (getAdObjForAdUnitId(adUnit.adUnitId) != null) {
                    // RV_BACKFILL and units registered as null are never returned, even when they
                    // hold an ad object.
                    adUnitId = adUnit.adUnitId
                    break
                }
            }
        }

        // return adUnit which matched criteria else null
        return getAdUnitForAdUnitId(adUnitId) as MaxInterstitialAdUnit?
    }

    /**
     * get the adUnit object whose object is null and the adunit name is not RV_BACKFILL
     *
     * @return adUnitObject for first object with null interstitial object, If nothing found returns null
     */
    fun getAdUnitWithNullAdObj(): MaxInterstitialAdUnit? {
        // get all the adUnits names and sort them alphabetically
        var adUnitsNames = nameToAdUnitMap.keys.toMutableList()
        // Ascending order returns the lexically first non-RV_BACKFILL unit without an ad object.
        adUnitsNames.sort()

        // iterate through all adUnits
        val interstitialAdUnitName = adUnitsNames.iterator()
        var adUnitId = ""
        while (interstitialAdUnitName.hasNext()) {
            // get the current adUnitObject name
            val adUnit = getAdUnitForName(interstitialAdUnitName.next())

            // skip null adUnits and RV_BACKFILL
            if (adUnit != null && adUnit.name != "RV_BACKFILL") {
                // if adObj is null break
                if (getAdObjForAdUnitId(adUnit.adUnitId) == null) {
                    adUnitId = adUnit.adUnitId
                    break
                }
            }
        }

        // return adUnit which matched criteria else null
        return getAdUnitForAdUnitId(adUnitId) as MaxInterstitialAdUnit?
    }

    /**
     * gets list of initialized placement names
     *
     * @return list of initialized placement names
     */
    fun getInitializedPlacementNames(): List<String> {
        val placementNames = mutableListOf<String>()

        // iterate through all adUnits and add the name to the list if is initialized
        for ((key, value) in nameToAdUnitMap) {
            // Results follow HashMap order, not sorted order, and hold the registered map key
            // rather than value.name.
            if (value != null && value.name != "RV_BACKFILL") {
                // if the interstitial is init then add to list
                if (getAdObjForAdUnitId(value.adUnitId) != null) {
                    placementNames.add(key)
                }
            }
        }
        return placementNames
    }

    /**
     * get name for adUnitId
     *
     * @param adUnitId interstitial adUnitId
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
     * get number of adUnits initialized
     *
     * @return number of adUnits initialized
     */
    fun getNumberOfAdUnitsInitialised(): Int {
        var initCount = 0

        // iterate through map values and if the adUnit is not null and its adObj exists then increase the init count
        for ((key, value) in nameToAdUnitMap) {
            // Unlike the banner count, RV_BACKFILL is excluded, and only units registered by name
            // are counted.
            if (value != null && value.name != "RV_BACKFILL") {
                // count if adObj exists
                if( getAdObjForAdUnitId(value.adUnitId) != null){
                    initCount += 1
                }
            }
        }
        return initCount
    }

    /**
     * find if the interstitial can be shown to user wrt input adUnit object
     *
     * @param adUnit interstitial adUnit object
     * @return true if the interstitial can be shown, false otherwise
     */
    fun isReady(adUnit: MaxInterstitialAdUnit): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        // return if adObj obj is not present for input adUnitId
        if (adObj == null) {
            // A missing ad object counts as not ready and is logged as an error.
            Logger2.e("Mediation: Max:", "MaxInterstitials: adObj not present for interstitial in isAvailable")
            return false
        }

        // check if the ad is ready
        return adObj.isReady()
    }

    /**
     * load a interstitial ad for interstitial
     *
     * @param adUnit interstitial adUnit object
     * @param useAmazonBids Amazon bids is true if amazon bids has to be added to this ad, false otherwise
     * @return true if adObj exists for adunit, false otherwise
     */
    fun load(adUnit: MaxInterstitialAdUnit, useAmazonBids: Boolean): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        // return if adObj obj is not present for input adUnitId
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxInterstitials: adObj not present for interstitial in load ${adUnit.name}")
            return false
        }

        // if amazon bids is to be used then load a amazon loader
        if (useAmazonBids && (adUnit.name == "INTERSTITIAL")) {
            AmazonBids.getAmazonInterstitialBids(adObj, adUnit)
            // Registers the unit again under its name after the handover to AmazonBids.
            updateNameToAdUnitMap(adUnit.name, adUnit)
        } else {
            // load an interstitial ad
            adObj.loadAd()

        }
        return true
    }

    /**
     * set dynamic bids for interstitial b2b/post bid tech
     *
     * @param adUnit adUnit for interstitial
     * @param bidValue primary bid value
     * @param secondaryBidValue secondary bid value
     * @param disableB2bAdUnit true to disable dynamic bids pathway for b2b ad unit, false otherwise
     * @return true if adobj is present for input adUnit, false otherwise
     */
    fun setDynamicBids(adUnit: MaxInterstitialAdUnit, bidValue: String?, secondaryBidValue: String?, disableB2bAdUnit: Boolean): Boolean {
        // get adobj object for adUnitId
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxInterstitials: adObj not present for interstitial in set dynamic bids ${adUnit.name}")
            return false
        }

        var _bidValue = bidValue
        var _secondaryBidValue = secondaryBidValue
        // An empty bid becomes "1000.0" and an empty secondary bid becomes "0.0"; other values,
        // including null, pass on unchanged.
        if (bidValue == "") {
            _bidValue = "1000.0"
        }
        if (secondaryBidValue == "") {
            _secondaryBidValue = "0.0"
        }

        // add bid value and secondary bid value
        if (AdUtils.isValidString(_bidValue)) {
            adObj.setExtraParameter("mCv4b", _bidValue)
        }
        if (AdUtils.isValidString(_secondaryBidValue)) {
            adObj.setExtraParameter("jC7Fp", _secondaryBidValue)
        }

        // disable the b2b ad unit by passing in that ad unit's id
        if (disableB2bAdUnit) {
            // get activity instance
            val activity = ActivityHolder.getInstance().activity!!
            // This goes on the SDK-wide settings, not on the ad object, and carries only this
            // unit's id. Passing false never clears it.
            AppLovinSdk.getInstance(activity).settings.setExtraParameter("disable_b2b_ad_unit_ids", adUnit.adUnitId)
        }

        // adUnitid adobj obj map
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, adObj)
        return true
    }

    /**
     * show the interstitial ad wrt input adUnit object
     *
     * @param adUnit interstitial adUnit object
     * @return true if the interstitial can be shown, false otherwise
     */
    fun show(adUnit: MaxInterstitialAdUnit): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        // return if adObj obj is not present for input adUnitId
        if (adObj == null) {
            // Readiness is not checked here; true only means showAd was called on an existing ad
            // object.
            Logger2.e("Mediation: Max:", "MaxInterstitials: adObj not present for interstitial in load")
            return false
        }

        // show the ad after getting an activity instance
        val adPlacement = adUnit.name
        val activity = ActivityHolder.getInstance().activity!!
        // The unit's name is passed as the placement for this show.
        adObj.showAd(adPlacement, activity)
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
            Logger2.e("Mediation: Max:", "MaxInterstitials: Interstitial updateAdUnitIdToNameMap could not write to map")
        }
    }

    /**
     * set adunit object and its name corresponding to the map
     *
     * @param adUnitName name to map
     * @param adUnit adUnit object to map
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: MaxInterstitialAdUnit?) {
        // Storing null is allowed, but the check below then always logs the write error.
        adUnitByName.put(adUnitName, adUnit)
        val storedAdUnit = adUnitByName.get(adUnitName)
        // log an error if adUnitName and adUnit mapping are not stored properly
        if (storedAdUnit == null || storedAdUnit !== adUnit) {
            Logger2.e("Mediation: Max:", "MaxInterstitials: Interstitial updateNameToAdUnitMap could not write to map")
        }
    }

    // endregion
}
