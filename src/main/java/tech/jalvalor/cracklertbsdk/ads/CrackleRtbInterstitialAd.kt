/*
 * A bid-based interstitial. load requests a bid for an impression built from the ad unit and floor
 * price, and show launches ShowInterstitial with the stored vastData. Both use the same freshness
 * rule: ready must be true, and fewer seconds than bidResponse.expiryTime, or 10800 when that is
 * null, must have passed since loadedAt. bidResponse and vastData are never assigned here, and
 * ready and loadedAt are only reset here, so callers load first and show once isReady is true.
 */
package tech.jalvalor.cracklertbsdk.ads

import adlisteners.InterstitialLoadListener
import adlisteners.InterstitialShowListener

import bidding.BidRequestManager

import adparams.InterstitialAdParam

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import java.lang.ref.WeakReference

import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.InterstitialImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial
import tech.jalvalor.cracklertbsdk.vast.VastData

class CrackleRtbInterstitialAd @Keep constructor(
    internal val adUnitId: String
) {
    internal var listener: CrackleRtbInterstitialAdListener? = null
    internal var bidResponse: BidResponse? = null
    internal var vastData: VastData? = null
    internal var ready = false
    /**
     * Epoch seconds, because both freshness checks compare it with currentTimeMillis / 1000.
     */
    internal var loadedAt = 0L
    internal var activityRef: WeakReference<Activity>? = null
    private val handler = Handler(Looper.getMainLooper())

    @Keep
    fun isReady(): Boolean {
        return ready
    }

    @Keep
    fun load(floorPrice: Double) {
        try {
            // A fresh ad is reported again without a new request. For example, loadedAt 1000 and
            // now 1500 give 500 seconds, which is under an expiryTime of 3600 or the 10800
            // default, so the cached price and currency are sent.
            if (ready && (System.currentTimeMillis() / 1000 - loadedAt) < (bidResponse?.expiryTime
                    ?: (3 * 60 * 60))
            ) {
                listener?.onAdLoadSucceeded(
                    AdDataInterstitial(
                        bidResponse?.price ?: 0.0, bidResponse?.cur ?: "USD"
                    )
                )
                return
            }
            if (!CrackleRtbSdk.isInitialized()) {
                listener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
                return
            }
            val blueprint = InterstitialAdParam(adUnitId, floorPrice)
            // Each request gets the next impression id from the shared counter
            val impression = InterstitialImpression(
                (BidRequestManager.impressionCounter++).toString(),
                blueprint.adUnitId,
                blueprint.floorPrice,
                "USD",
                1,
                0,
                0,
                1
            )
            val manager = BidRequestManager(impression)
            manager.listener = InterstitialLoadListener(this)
            manager.requestBid()
        } catch (_: Throwable) {
            // Any Throwable while building or sending the request is reported as code 900.
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    @Keep
    fun setListener(listener: CrackleRtbInterstitialAdListener) {
        try {
            this.listener = listener
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun show(activity: Activity) {
        try {
            if (ready && (System.currentTimeMillis() / 1000 - loadedAt) < (bidResponse?.expiryTime
                    ?: (3 * 60 * 60))
            ) {
                activityRef = WeakReference(activity)
                // The launch is posted to the main looper, so it runs after show returns, even
                // when show is called on the main thread.
                handler.post {
                    startShowActivity(activity, this)
                }
            } else {
                // An expired or unloaded ad is cleared, so the next load requests a new bid
                // instead of reusing the old one.
                ready = false
                loadedAt = 0
                listener?.onAdFailedToDisplay()
            }
        } catch (_: Throwable) {
            listener?.onAdFailedToDisplay()
        }
    }

    private companion object {
        fun startShowActivity(activity: Activity, ad: CrackleRtbInterstitialAd) {
            val intent = Intent(activity, ShowInterstitial::class.java)
            intent.putExtra("vast_data", ad.vastData)
            intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)
            // The listener is stored on ShowInterstitial before startActivity so it is in place
            // when the screen starts. Because the field is shared, a later show replaces it.
            ShowInterstitial.adListener = InterstitialShowListener(ad)
            activity.startActivity(intent)
        }
    }
}
