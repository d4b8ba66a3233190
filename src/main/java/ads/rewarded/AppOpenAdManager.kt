/*
 * Keeps one MaxAppOpenAd per ad unit id and routes readiness checks, loads and shows for
 * AppOpenAdUnit values to it. createAdObj must run for a unit first. Until then, isReady, load and
 * show return false and log an error. Separate maps resolve an ad unit id to its name and a name
 * to its AppOpenAdUnit.
 */
package ads.rewarded

import admon.mediation.ActivityHolder
import admon.mediation.max.MaxAdBridge
import app.util2.AdmonAdUtils
import app.util2.Logger2
import com.applovin.mediation.ads.MaxAppOpenAd
import mediation.AdUnit
import mediation.max.appopen.AppOpenAdUnit

object AppOpenAdManager {

    private val adUnitIdToName: HashMap<String, String> = HashMap()
    val nameToAdUnitMap: HashMap<String, AppOpenAdUnit?> = HashMap()
    /**
     * Keyed by ad unit id. An entry exists only after createAdObj and lasts until putAdObject is
     * given null.
     */
    private val adObjects: HashMap<String, MaxAppOpenAd> = HashMap()




    private fun getAdObject(adUnitId: String): MaxAppOpenAd? {
        return if (adObjects.containsKey(adUnitId)) {
            adObjects[adUnitId]
        } else {
            null
        }
    }

    /**
     * Passing null removes the entry, so the next createAdObj for that id builds a fresh ad. The
     * read-back afterwards compares by identity.
     */
    private fun putAdObject(adUnitId: String, adObject: MaxAppOpenAd?) {
        if (adObject == null) {
            adObjects.remove(adUnitId)
            return
        }

        adObjects[adUnitId] = adObject
        val storedAdObject = adObjects[adUnitId]
        if (storedAdObject == null || storedAdObject !== adObject) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: AppOpen updateAdUnitIdToAdObjMap could not write to map")
        }
    }



    fun createAdObj(adUnit: AppOpenAdUnit) {

        // A repeated call for an id that already holds an ad object does nothing, so the first ad
        // and its listeners are kept.
        val adObj: MaxAppOpenAd? = getAdObject(adUnit.adUnitId)
        if (adObj != null) {
            return
        }

        // Requires ActivityHolder to hold an activity at this moment. If it is null, !! throws
        // NullPointerException and nothing is stored.
        val appOpenAd = MaxAppOpenAd(adUnit.adUnitId, ActivityHolder.getInstance().activity!!)
        appOpenAd.setRevenueListener(MaxAdBridge)
        appOpenAd.setListener(MaxAdBridge)
        appOpenAd.setAdReviewListener(MaxAdBridge)
        appOpenAd.setRequestListener(MaxAdBridge)

        putAdObject(adUnit.adUnitId, appOpenAd)
    }

    /**
     * Goes through both maps, first id to name and then name to unit, and returns null if either
     * step has no entry.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        var name = getNameForAdUnitId(adUnitId)
        if (name == null) { return null }
        return getAdUnitForName(name)
    }

    /**
     * Returns null both when the name is absent and when null was stored for it through
     * updateNameToAdUnitMap.
     */
    fun getAdUnitForName(name: String): AppOpenAdUnit? {
        return if (nameToAdUnitMap.containsKey(name)) { nameToAdUnitMap.get(name) } else { null }
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return if (adUnitIdToName.containsKey(adUnitId)) { adUnitIdToName.get(adUnitId) } else { null }
    }




    fun isReady(adUnit: AppOpenAdUnit): Boolean {

        val adObj = getAdObject(adUnit.adUnitId)
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adObj not present for app open in isAvailable")
            return false
        } else {
            return adObj.isReady()
        }
    }

    fun load(adUnit: AppOpenAdUnit): Boolean {

        val adObj = getAdObject(adUnit.adUnitId)
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adObj not present for app open in load ${adUnit.name}")
            return false
        }

        // Returns true once the request is issued, not when an ad has arrived; the outcome reaches
        // MaxAdBridge.
        adObj.loadAd()

        return true
    }


    fun show(adUnit: AppOpenAdUnit): Boolean {

        val adObj = getAdObject(adUnit.adUnitId)
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adObj not present for app open in load")
            return false
        }

        // The unit's name is passed as the placement string.
        adObj.showAd(adUnit.name)

        return true
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        adUnitIdToName.put(adUnitId, name)
        val storedName = adUnitIdToName.get(adUnitId)
        if (!AdmonAdUtils.isValidString(storedName)
            || storedName != name
        ) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: AppOpen updateAdUnitIdToNameMap could not write to map")
        }
    }

    fun updateNameToAdUnitMap(name: String, value: AppOpenAdUnit?) {
        nameToAdUnitMap.put(name, value)
        val storedAdUnit = nameToAdUnitMap.get(name)
        if (storedAdUnit == null || storedAdUnit !== value) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: AppOpen updateNameToAdUnitMap could not write to map")
        }
    }
}
