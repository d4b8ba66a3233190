/*
 * An ad banner built as a FrameLayout. Construction builds a BannerController wired to adapter and
 * interaction listeners for this view. load sends a bid request whose result goes to a
 * BannerBidListener for this view. Callers should call setListener and setSize before load,
 * because load reports a missing size or an uninitialized SDK only through the listener. Fields
 * such as bidResponse and loaded are not assigned in this class. Every public method swallows
 * Throwables, so a failure inside one of them is silent.
 */
package tech.jalvalor.cracklertbsdk.ads

import adlisteners.BannerAdapterListener
import adlisteners.BannerBidListener
import adlisteners.BannerInteractionListener

import bidding.BidRequestManager

import adparams.BannerAdParam

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import banner.BannerController
import banner.BannerDestroyJob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import androidx.annotation.Keep

import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.format.AdSize
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener

class CrackleRtbBannerView @Keep constructor(
    internal val adUnitId: String, context: Context
) : FrameLayout(context) {

    internal var bidResponse: BidResponse? = null
    internal var bidManager: BannerController? = null
    internal val adSizes: ArrayList<AdSize> = ArrayList()
    private val mainHandler = Handler(Looper.getMainLooper())
    internal var listener: CrackleRtbBannerViewListener? = null
    internal var loaded = false

    init {
        // If the controller cannot be built, bidManager stays null and destroy does nothing.
        try {
            bidManager = BannerController(
                context,
                BannerAdapterListener(this),
                BannerInteractionListener(this),
                listOf("")
            )
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun destroy() {
        try {
            if (bidManager != null) {
                // Teardown runs in a new coroutine on the main dispatcher, so destroy returns
                // before BannerDestroyJob has run.
                CoroutineScope(Dispatchers.Main).launch {
                    BannerDestroyJob(bidManager!!)
                }
            }
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun load(floorPrice: Double) {
        try {
            // The checks run in order, SDK first and then sizes. Each failure reports code -1 and
            // stops before any request is made.
            if (!CrackleRtbSdk.isInitialized()) {
                listener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
                return
            }
            if (adSizes.isEmpty()) {
                listener?.onAdLoadFailed(
                    AdError(
                        -1,
                        "AdSizes have not been provided"
                    )
                )
                return
            }
            // setSize replaces adSizes, so only the sizes from the latest call are sent.
            val params = BannerAdParam(adUnitId, floorPrice, adSizes)
            // The listener is attached inside apply, before requestBid, so the bid result has a
            // receiver.
            BidRequestManager(params).apply {
                this.listener = BannerBidListener(this@CrackleRtbBannerView)
            }.requestBid()
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun setListener(listener: CrackleRtbBannerViewListener) {
        try {
            this.listener = listener
        } catch (_: Throwable) {
        }
    }

    @Keep
    fun setSize(sizes: List<AdSize>) {
        try {
            adSizes.clear()
            adSizes.addAll(sizes)
        } catch (_: Throwable) {
        }
    }

}
