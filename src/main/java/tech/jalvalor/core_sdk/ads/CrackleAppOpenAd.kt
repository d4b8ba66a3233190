/*
 * Wraps an app-open ad that takes part in a publisher's mediation auction: the publisher sets a
 * floor with sfp or a bid with sendBidPrice, calls loadAd to fetch an ad through AdLoader, then
 * showAd to display it through an SSP. A loaded ad arrives through the setCachedAd callback and is
 * held in cachedAd until it is shown or, after a loss notice, handed to the shared
 * AdCacheRegistry.cacheAd pool. Request, win and loss counts and price sums are kept per ad unit
 * in AdCacheRegistry.userData. The price and awaitingBid fields carry state between calls, while
 * defaultPrice in the companion is shared by every instance.
 */
package tech.jalvalor.core_sdk.ads

import util.StackTraces

import Ii.AdFailedCallback
import Ii.AdLoadedCallback
import Ii.AdShownCallback

import Ki.AdCacheRegistry
import Ki.AdEventLogger
import Ki.AdLoader
import Ki.BidPriceCalculator
import Ki.CachedAd
import Ki.ErrorLogger

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.RewardConfig
import tech.jalvalor.core_sdk.core.UserAdUnitData
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class CrackleAppOpenAd
@Keep
constructor(
    private val context: Context,
    adUnitId: String?,
) {
    // The ad this instance can show; it is cleared after a show or when a loss notice returns it
    // to the shared pool.
    private var cachedAd: CachedAd? = null

    private var listener: CrackleAdListener? = null

    private val adUnit: AdUnitInfo

    // Holds the bid plus 0.01 after sendBidPrice, or the raw floor after sfp.
    private var price = 0.0

    // Stays true until sendBidPrice is called, and sfp sets it back to true; loadAd records
    // request stats only while it is false.
    private val awaitingBid = AtomicBoolean(true)

    init {
        // The completion callback is the empty companion method onSdkInitialized.
        CrackleSdk.initialize(context) { onSdkInitialized() }
        // With the one-argument constructor the ad unit is resolved from a null id.
        adUnit = AdCacheRegistry.adUnitInfoFor(AdFormat.AO, adUnitId)
    }

    @Keep
    constructor(context: Context) : this(context, null)

    // Delegates to the interstitial request path with this unit and price, passing a lambda that
    // falls back to fetchAd with the same request id.
    internal fun loadMediatedAd(adRequestId: String) {
        CrackleInterstitialAd.requestAd(
            context,
            adUnit,
            adRequestId,
            listener,
            price,
            true,
            { fetchAdForRequest(this, adRequestId) },
        )
    }

    // On success the loader stores the result via setCachedAd; awaitingBid is passed as the same
    // shared flag object.
    private fun fetchAd(adRequestId: String) {
        AdLoader.load(
            adUnit,
            price,
            adRequestId,
            listener,
            AdLoadedCallback(this),
            AdFailedCallback(this),
            { setCachedAd(this, it) },
            awaitingBid,
        )
    }

    /**
     * Check whether app open ad is loaded and available or not.
     * @return `true` if data is loaded and `false` otherwise.
     */
    @Keep
    fun isReady(): Boolean {
        // Readiness is judged by AdLoader from the cached ad, the unit and the current price.
        return AdLoader.isReady(
            cachedAd,
            adUnit,
            price,
        )
    }

    /**
     * Load the app open ad and it will be available when [CrackleAdListener.onAdLoaded] gets executed
     */
    @Keep
    fun loadAd() {
        // An ad already held is reported at once with its eCpm, and no new request is made.
        cachedAd?.let {
            listener?.onAdLoaded(it.bidResponse.eCpm)
            return
        }
        // A bid equal to the default floor price is reported as no fill
        if (Math.abs(defaultPrice - (price - 0.01)) < 1e-6) {
            listener?.onAdFailedToLoad(AdErrors.noFill)
            return
        }
        // Subtracting 0.01 recovers the publisher's bid; an existing record for the unit is
        // updated, otherwise a new one is appended.
        if (!awaitingBid.get()) {
            try {
                AdCacheRegistry.userData.units.find { it.adUnitId == adUnit.adUnitId }
                    ?.let {
                        it.requestCount++
                        it.requestPriceSum += price - 0.01
                    } ?: AdCacheRegistry.userData.units.add(
                    UserAdUnitData(
                        adUnitId = adUnit.adUnitId,
                        requestCount = 1,
                        requestPriceSum = price - 0.01,
                    ),
                )
            } catch (e: Throwable) {
                // The first 10 stack lines are logged; the load still continues below.
                ErrorLogger.log(
                    StackTraces.lines(e, 10).joinToString("\n"),
                    "LOAD_AD_APO_MEDIATION_EXCEPTION",
                )
            }
        }
        // The current time in milliseconds serves as the request id.
        fetchAd(System.currentTimeMillis().toString())
        AdEventLogger.logRequest(
            adUnit.adUnitId,
        )
    }

    /**
     * Send the publisher specific bid price that is going to be used for
     * showing ad after winning the mediation auction
     */
    @Keep
    fun sendBidPrice(bidPrice: Double) {
        // For example, a bid of 2.5 is stored as 2.51.
        awaitingBid.set(false)
        price = bidPrice + 0.01
    }

    /**
     * Sends winning the mediation auction notice to SDK
     */
    @Keep
    fun sendWinNotice() {
        try {
            cachedAd?.let {
                // Nothing is recorded when no ad is cached; the win price comes from the cached ad
                // and the stored price.
                val winPrice = BidPriceCalculator.calculate(it, price)
                AdCacheRegistry.userData.units.find { au -> au.adUnitId == adUnit.adUnitId }
                    ?.let { data ->
                        data.winCount++
                        data.winPriceSum += winPrice
                    } ?: AdCacheRegistry.userData.units.add(
                    UserAdUnitData(
                        adUnitId = adUnit.adUnitId,
                        winCount = 1,
                        winPriceSum = winPrice,
                    ),
                )
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10).joinToString("\n"),
                "LOAD_AD_APO_WIN_NOTICE_EXCEPTION",
            )
        }
    }

    /**
     * Sends losing the mediation auction notice to SDK
     * @param winBidPrice Winning bid price
     */
    @Keep
    fun sendLossNotice(winBidPrice: Double) {
        // A winning price of 0.0 skips the loss stats; if recording them throws, the method
        // returns without releasing the cached ad.
        if (winBidPrice != 0.0) {
            try {
                AdCacheRegistry.userData.units.find { au -> au.adUnitId == adUnit.adUnitId }
                    ?.let { data ->
                        data.lossCount++
                        data.lossPriceSum += winBidPrice
                    } ?: AdCacheRegistry.userData.units.add(
                    UserAdUnitData(
                        adUnitId = adUnit.adUnitId,
                        lossCount = 1,
                        lossPriceSum = winBidPrice,
                    ),
                )
            } catch (e: Throwable) {
                ErrorLogger.log(
                    StackTraces.lines(e, 10).joinToString("\n"),
                    "LOAD_AD_APO_LOSS_NOTICE_EXCEPTION",
                )
                return
            }
        }
        try {
            // The ad goes into the shared pool under a lock on that list, then this instance drops
            // it so it cannot be shown here.
            cachedAd?.let {
                synchronized(AdCacheRegistry.cacheAd) {
                    AdCacheRegistry.cacheAd.add(it)
                }
                cachedAd = null
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10).joinToString("\n"),
                "LOAD_AD_APO_LOSS_NOTICE_EXCEPTION",
            )
        }
    }

    /**
     * Set the same instance of [CrackleAdListener]
     * to receive request and show callbacks
     * @param listener : Instance of [CrackleAdListener]
     * to receive the events callbacks
     */
    @Keep
    fun setListener(listener: CrackleAdListener) {
        this.listener = listener
    }

    /**
     * Set the price that is going to be used in auction.
     * @param floorPrice Floor price
     */
    @Keep
    fun sfp(floorPrice: Double) {
        // Changing defaultPrice affects the no-fill check of every instance; the floor is stored
        // without the 0.01 offset.
        awaitingBid.set(true)
        defaultPrice = floorPrice
        this.price = floorPrice
    }

    /**
     * Show the ad that is loaded in [loadAd] where an [Activity]
     * object is required to show it
     * @param activity: An instance of activity
     */
    @Keep
    fun showAd(activity: Activity) {
        // AdLoader decides whether a show can happen and calls the lambda with the SSP and cached
        // ad to perform it.
        AdLoader.show(
            activity,
            cachedAd,
            adUnit,
            price,
            listener,
            AdShownCallback(this),
        ) { ssp, cacheAd ->
            showCachedAd(
                activity,
                this,
                ssp,
                cacheAd,
            )
        }
    }

    companion object {
        val initialized = AtomicBoolean(false)

        /**
         * Starts at -0.02, so a fresh instance with price 0.0 gives a difference of 0.01 and is
         * not treated as no fill.
         */
        private var defaultPrice = -0.02

        private fun onSdkInitialized() {
        }

        private fun showCachedAd(
            activity: Activity,
            appOpenAd: CrackleAppOpenAd,
            ssp: SSP,
            cacheAd: CachedAd,
        ) {
            // The cached ad's request id fills two slots of the load request.
            val showRequestId = System.currentTimeMillis().toString()
            ssp.showAppOpenAd(
                activity,
                cacheAd.ad,
                SspLoadRequest(
                    appOpenAd.price,
                    0,
                    0,
                    0,
                    System.currentTimeMillis(),
                    activity,
                    showRequestId,
                    cacheAd.adRequestId,
                    cacheAd.adRequestId,
                    ::emptyCallback,
                    cacheAd.adUnitInfo,
                    RewardConfig(),
                    appOpenAd.listener,
                    true,
                    false,
                ),
                {
                    // Impressions and revenue are both logged under the cached ad's unit and
                    // request id.
                    reportCachedAd(cacheAd)
                },
                {
                    reportCachedAdPrice(cacheAd, it)
                },
            )
            // Cleared as soon as showAppOpenAd returns, so isReady turns false and the next loadAd
            // fetches a fresh ad.
            appOpenAd.cachedAd = null
        }

        private fun setCachedAd(appOpenAd: CrackleAppOpenAd, ad: CachedAd) {
            appOpenAd.cachedAd = ad
        }

        private fun reportCachedAd(cachedAd: CachedAd) {
            AdEventLogger.logImpression(
                cachedAd.adUnitInfo.adUnitId,
                null,
                cachedAd.adRequestId,
            )
        }

        private fun reportCachedAdPrice(cachedAd: CachedAd, price: Double) {
            AdEventLogger.logRevenue(
                cachedAd.adUnitInfo.adUnitId,
                price,
                cachedAd.adRequestId,
            )
        }

        /**
         * Lets the lambda in loadMediatedAd reach the private fetchAd.
         */
        private fun fetchAdForRequest(appOpenAd: CrackleAppOpenAd, adRequestId: String) =
            appOpenAd.fetchAd(adRequestId)

        private fun emptyCallback() {}
    }
}
