/*
 * A bid-based rewarded ad. load requests a bid for a rewarded impression built from the ad unit
 * and floor price, and show launches ShowRewarded with the stored vastData. Both apply one
 * freshness rule: ready must be true, and the seconds since loadedAt must be below
 * bidResponse.expiryTime, or below 10800 when that is null. bidResponse and vastData are never
 * assigned here, so callers load first and call show only once isReady is true.
 */
package tech.jalvalor.cracklertbsdk.ads

import adlisteners.RewardedLoadListener
import adlisteners.RewardedShowListener

import bidding.BidRequestManager

import adparams.RewardedAdParam

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import java.lang.ref.WeakReference

import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.RewardedImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded
import tech.jalvalor.cracklertbsdk.vast.VastData

class CrackleRtbRewardedAd @Keep constructor(
    internal val adUnitId: String
) {
    internal var listener: CrackleRtbRewardedAdListener? = null
    internal var bidResponse: BidResponse? = null
    internal var vastData: VastData? = null
    internal var ready = false
    /**
     * Epoch seconds, matching the currentTimeMillis / 1000 comparisons below.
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
            // A fresh ad skips the request and reports the cached price and currency again. For
            // example, loaded at 2000, checked at 2100, with no expiryTime: 100 is under 10800, so
            // it succeeds at once.
            if (ready && (System.currentTimeMillis() / 1000 - loadedAt) < (bidResponse?.expiryTime
                    ?: (3 * 60 * 60))
            ) {
                listener?.onAdLoadSucceeded(
                    AdDataRewarded(
                        bidResponse?.price ?: 0.0, bidResponse?.cur ?: "USD"
                    )
                )
                return
            }
            if (!CrackleRtbSdk.isInitialized()) {
                listener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
                return
            }
            val blueprint = RewardedAdParam(adUnitId, floorPrice)
            // Each request gets the next impression id from the shared counter
            val impression = RewardedImpression(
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
            manager.listener = RewardedLoadListener(this)
            manager.requestBid()
        } catch (_: Throwable) {
            // Any Throwable while preparing or sending the request becomes AdError 900.
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    @Keep
    fun setListener(listener: CrackleRtbRewardedAdListener) {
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
                // Posting defers the launch to the main looper, so show always returns before the
                // activity starts.
                handler.post {
                    startShowActivity(activity, this)
                }
            } else {
                // A stale ad is reset, so the next load fetches a new bid rather than reporting
                // this one again.
                ready = false
                loadedAt = 0
                listener?.onAdFailedToDisplay()
            }
        } catch (_: Throwable) {
            listener?.onAdFailedToDisplay()
        }
    }

    private companion object {
        fun startShowActivity(activity: Activity, ad: CrackleRtbRewardedAd) {
            val intent = Intent(activity, ShowRewarded::class.java)
            intent.putExtra("vast_data", ad.vastData)
            intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)
            // The shared ShowRewarded listener is set before startActivity so the screen can find
            // it when it starts. Each show overwrites the previous one.
            ShowRewarded.adListener = RewardedShowListener(ad)
            activity.startActivity(intent)
        }
    }
}
