/*
 * Keeps rewarded-video state in three process-wide maps: ad unit id to name, name to load record,
 * and ad unit id to the SDK rewarded-ad object. Callers create the SDK object with createAdObj
 * before calling isReady, load or show. Those three look the object up by ad unit id and return
 * false when it is absent. Looking up a record by ad unit id needs both the id-to-name and the
 * name-to-record entries, filled through the two update methods. Every SDK object reports its
 * events to MaxAdBridge.
 */
package ads.rewarded

import admon.mediation.ActivityHolder
import admon.mediation.max.MaxAdBridge
import ads.AdTrackingState
import ads.adunit.AdLoadRecord
import app.util2.AdmonAdUtils
import app.util2.Logger2
import bidding.amazon.AmazonBids
import com.applovin.mediation.ads.MaxRewardedAd
import java.util.HashMap

object RewardedVideoManager {
    private val nameByAdUnitId: HashMap<String, String> = HashMap<String, String>()
    private val adUnitByName: HashMap<String, AdLoadRecord?> = HashMap<String, AdLoadRecord?>()
    private val adObjByAdUnitId: HashMap<String, MaxRewardedAd> = HashMap<String, MaxRewardedAd>()

    fun getAdObj(adUnitId: String) : MaxRewardedAd? {
        return if (adObjByAdUnitId.containsKey(adUnitId)) {
            adObjByAdUnitId.get(adUnitId)
        } else {
            null
        }
    }

    /**
     * A null object removes the entry, which is how destroy clears it. A non-null one is stored
     * and read back, and an error is logged if the stored value differs.
     */
    fun updateAdUnitIdToAdObjMap(adUnitId: String, adObj: MaxRewardedAd?){
        if(adObj == null){
            adObjByAdUnitId.remove(adUnitId)
        } else {
            adObjByAdUnitId.put(adUnitId, adObj)
            val obj = adObjByAdUnitId.get(adUnitId)
            if(obj == null || obj != adObj){
                Logger2.e("Mediation: Max:", "MaxRewardedVideos: Video updateAdUnitIdToAdObjMap could not write to map")
            }
        }
    }

    fun createAdObj(adUnit: AdLoadRecord) {
        val adObj = getAdObj(adUnit.adUnitId)
        if(adObj != null){
            return
        }
        val ad = MaxRewardedAd.getInstance(adUnit.adUnitId, ActivityHolder.Companion.getInstance().activity)
        // All four listener slots point at the same bridge, so events for every ad unit arrive in
        // one place.
        ad.setRevenueListener(MaxAdBridge)
        ad.setListener(MaxAdBridge)
        ad.setAdReviewListener(MaxAdBridge)
        ad.setRequestListener(MaxAdBridge)

        updateAdUnitIdToAdObjMap(adUnit.adUnitId, ad)
    }

    fun destroy(adUnit: AdLoadRecord){
        val adObj = getAdObj(adUnit.adUnitId)
        if (adObj == null) {
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in reloadRewardedVideo")
            return
        }
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: destroying adObj - ${adObj.adUnitId}")
        adObj.destroy()
        // Removing the entry after destroying lets a later createAdObj build a fresh instance
        // instead of returning the destroyed one.
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, null)
    }

    fun getAdUnitForAdUnitId(adUnitId:String):AdTrackingState? {
        // Resolves in two steps, id to name and then name to record; a missing link at either step
        // yields null.
        adUnitId?.let{
            getNameForAdUnitId(it)?.let{
                return getAdUnitForName(it)
            }
        }
        return null
    }

    fun getAdUnitForName(name:String):AdLoadRecord? {
        return if (adUnitByName.containsKey(name)) {
            adUnitByName.get(name)
        } else {
            null
        }
    }

    fun getNameForAdUnitId(adUnitId:String):String? {
        return if (nameByAdUnitId.containsKey(adUnitId)) {
            nameByAdUnitId.get(adUnitId)
        } else {
            null
        }
    }

    fun getNameToAdUnitMap():HashMap<String, AdLoadRecord?>{
        // Returns the backing map itself, so a caller's changes alter the state seen here.
        return adUnitByName
    }

    fun isReady(adUnit: AdLoadRecord):Boolean {
        val adObj = getAdObj(adUnit.adUnitId)
        if(adObj == null){
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in isAvailable")
            return false
        } else{
            return adObj.isReady
        }
    }

    fun load(adUnit: AdLoadRecord, useAmazonBids: Boolean):Boolean {
        val adObj = getAdObj(adUnit.adUnitId)
        if(adObj == null){
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in load ${adUnit.name}")
            return false
        } else{
            // Only the unit named "VIDEO_1" with bids enabled takes the Amazon path, which also
            // records its name mapping; every other case loads directly.
            if(useAmazonBids == true && adUnit.name == "VIDEO_1"){
                AmazonBids.getAmazonRewardedVideoBids(adObj, adUnit)
                updateNameToAdUnitMap(adUnit.name, adUnit)
            } else{
                adObj.loadAd()
            }
            // True means a request was started, not that an ad loaded; readiness is checked with
            // isReady.
            return true
        }
    }

    fun show(adUnit: AdLoadRecord):Boolean{
        val adObj = getAdObj(adUnit.adUnitId)
        if(adObj == null){
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in load")
            return false
        } else{
            // Requires a current activity; the non-null assertion throws if none is held.
            adObj.showAd(adUnit.name, ActivityHolder.Companion.getInstance().activity!!)
            return true
        }
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name:String){
        nameByAdUnitId.put(adUnitId, name)
        val str = nameByAdUnitId.get(adUnitId)
        if(!AdmonAdUtils.isValidString(str) || str != name){
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: Video updateAdUnitIdToNameMap could not write to map")
        }
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdLoadRecord?){
        adUnitByName.put(name, adUnit)
        val rec = adUnitByName.get(name)
        if(rec == null || rec != adUnit){
            Logger2.e("Mediation: Max:", "MaxRewardedVideos: Video updateNameToAdUnitMap could not write to map")
        }
    }
}
