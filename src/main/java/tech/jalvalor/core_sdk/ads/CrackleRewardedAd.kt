/*
 * Manages one rewarded ad slot for a host app that runs its own bidding. The host sets a floor
 * with sfp, submits a bid with sendBidPrice, calls loadAd, reports the outcome through
 * sendWinNotice or sendLossNotice, then calls showAd. AdLoader.load delivers the loaded ad through
 * onLoaded into cachedAd, and AdLoader.show calls back into showCachedAd with an SSP to display
 * it. Request, win and loss counts and price sums are kept per ad unit id in
 * AdCacheRegistry.userData. sentinelPrice sits in the companion object, so every instance of this
 * class shares it.
 */
package tech.jalvalor.core_sdk.ads

import util.StackTraces
import Ii.AdFailedCallback
import Ii.AdLoadedCallback
import Ii.AdShownCallback
import helpers.UserRewardCallback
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
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

class CrackleRewardedAd {

    private val context: Context
    private val adUnit: AdUnitInfo

    private var adListener: CrackleAdListener? = null
    private var rewardListener: CrackleUserRewardListener? = null

    /**
     * Holds either the floor passed to sfp, unchanged, or the value passed to sendBidPrice plus
     * 0.01. loadAd subtracts the 0.01 again to recover the submitted bid.
     */
    private var bidPrice: Double = 0.0

    /**
     * Holds the ad from the last successful load until it is shown or handed back to the shared
     * cache by sendLossNotice.
     */
    private var cachedAd: CachedAd? = null
    /**
     * Starts true. sfp sets it true and sendBidPrice sets it false, so it is false only when a bid
     * arrived after the latest floor. loadAd records request stats only then, and the same flag
     * object is passed to AdLoader.load.
     */
    private val awaitingBid = AtomicBoolean(true)

    companion object {
        private val sdkInitialized = AtomicBoolean(false)

        // Holds the last floor given to sfp by any instance. The initial -0.02 cannot match a
        // fresh instance, because bidPrice 0.0 minus 0.01 gives -0.01.
        private var sentinelPrice = -0.02

        // Shows a cached ad through the SSP chosen by AdLoader.show. The request is built for
        // display, not bidding, with zero counters and the current time as both load time and
        // impression id. The cached ad's request id fills both request id fields. Impression and
        // revenue events are logged under the cached unit's id. cachedAd is cleared right after
        // the show call, so a later loadAd starts a new request instead of reporting the old ad.
        @JvmStatic
        private fun showCachedAd(
            activity: Activity,
            crackleRewardAd: CrackleRewardedAd,
            ssp: SSP,
            cachedAd: CachedAd
        ) {
            val rewardedAd = cachedAd.ad
            val adUnit = cachedAd.adUnitInfo
            val impressionId = System.currentTimeMillis().toString()
            val listener = crackleRewardAd.adListener
            val rewardListener = crackleRewardAd.rewardListener
            val floorPrice = crackleRewardAd.bidPrice

            val params = SspLoadRequest(
                bidPrice = floorPrice,
                pvr = 0,
                total = 0,
                retryCount = 0,
                loadTime = System.currentTimeMillis(),
                context = activity,
                uuid = impressionId,
                adRequestId = cachedAd.adRequestId,
                adminAdRequestId = cachedAd.adRequestId,
                onSSPAdLoaded = ::returnUnit,
                nti = adUnit,
                metadata = cachedAd.metadata,
                rewardConfig = RewardConfig(),
                adListener = listener,
                rewardListener = rewardListener,
                isRegularSsp = true,
                isBidRequest = false
            )

            ssp.showRewardedAd(
                activity = activity,
                rewardedAd = rewardedAd,
                params = params,
                callback = UserRewardCallback(
                    rewardListener = rewardListener
                ),
                logImpressionEvent = {
                    AdEventLogger.logImpression(
                        networkName = cachedAd.adUnitInfo.id,
                        eventMetadata = cachedAd.metadata,
                        adRequestId = cachedAd.adRequestId
                    )
                },
                logPriceEvent = {
                    AdEventLogger.logRevenue(
                        networkName = cachedAd.adUnitInfo.id,
                        cpm = it,
                        adRequestId = cachedAd.adRequestId
                    )
                }
            )

            crackleRewardAd.cachedAd = null
        }

        private fun storeCachedAd(
            crackleRewardAd: CrackleRewardedAd,
            cachedAd: CachedAd
        ) {
            crackleRewardAd.cachedAd = cachedAd
        }

        // Serves as the onAdLoaded callback in loadAdWithId and runs requestAd again with the same
        // request id.
        private fun retryRequest(
            crackleRewardAd: CrackleRewardedAd,
            adRequestId: String
        ) {
            crackleRewardAd.requestAd(adRequestId)
        }

        private fun returnUnit() {
        }

        private fun onSdkInitialized() {
        }
    }

    /**
     * Passes a null ad unit id; AdCacheRegistry.adUnitInfoFor decides which unit that resolves to.
     */
    @Keep
    constructor(context: Context) : this(context, null)

    @Keep
    constructor(context: Context, adUnitId: String?) {
        this.context = context

        // CrackleSdk.initialize is called on every construction, before the ad unit is looked up.
        CrackleSdk.initialize(context, ::onSdkInitialized)

        // Resolves the unit for format R once; it stays fixed for the life of this object.
        adUnit = AdCacheRegistry.adUnitInfoFor(AdFormat.R, adUnitId)
    }

    /**
     * Hands this unit, the listener and the current bidPrice to CrackleInterstitialAd.requestAd
     * with notifyListener set. When that call's onAdLoaded fires, requestAd is chained with the
     * same adRequestId.
     */
    internal fun loadAdWithId(adRequestId: String) {
        CrackleInterstitialAd.requestAd(
            context = context,
            adUnitInfo = adUnit,
            adRequestId = adRequestId,
            listener = adListener,
            bidPrice = bidPrice,
            notifyListener = true,
            onAdLoaded = {
                retryRequest(
                    crackleRewardAd = this,
                    adRequestId = adRequestId,
                )
            }
        )
    }

    /**
     * Uses bidPrice as the floor. A successful load is stored in cachedAd, and this instance is
     * given to both the failure and error callbacks.
     */
    private fun requestAd(adRequestId: String) {
        AdLoader.load(
            adUnit = adUnit,
            floorPrice = bidPrice,
            adRequestId = adRequestId,
            crackleAdListener = adListener,
            onFailure = AdLoadedCallback(this),
            onError = AdFailedCallback(this),
            onLoaded = { cachedAd ->
                storeCachedAd(
                    crackleRewardAd = this,
                    cachedAd = cachedAd
                )
            },
            awaitingBid = awaitingBid
        )
    }

    @Keep
    fun isReady(): Boolean {
        return AdLoader.isReady(cachedAd, adUnit, bidPrice)
    }

    @Keep
    fun loadAd() {
        // An ad already held is reported again with its eCpm, and no request, stats or log entry
        // is made.
        cachedAd?.let { ad ->
            adListener?.onAdLoaded(ad.bidResponse.eCpm)
            return
        }

        // A submitted bid equal to the floor price is reported as no fill
        if (Math.abs(sentinelPrice - (bidPrice - 0.01)) < 1e-6) {
            adListener?.onAdFailedToLoad(AdErrors.noFill)
            return
        }

        // Each unit id has at most one UserAdUnitData entry here: the entry is found and
        // incremented, or else created with count 1. Example: bids of 1.00 and then 2.00 give
        // requestCount 2 and requestPriceSum 3.00.
        if (!awaitingBid.get()) {
            try {
                val existingAdentry =
                    AdCacheRegistry.userData.units.find {
                        it.adUnitId == this.adUnit.id
                    }
                if (existingAdentry != null) {
                    existingAdentry.requestCount += 1
                    existingAdentry.requestPriceSum += (this.bidPrice - 0.01)
                } else {
                    AdCacheRegistry.userData.units.add(
                        element = UserAdUnitData(
                            adUnitId = this.adUnit.id,
                            requestCount = 1,
                            requestPriceSum = this.bidPrice - 0.01
                        )
                    )
                }
            } catch (e: Throwable) {
                // A failure while updating stats is logged with up to 10 stack lines, and the load
                // still proceeds.
                ErrorLogger.log(
                    description = StackTraces.lines(e, 10).joinToString("\n"),
                    networkName = "LOAD_AD_REW_MEDIATION_EXCEPTION"
                )
            }
        }


        // The current time in milliseconds serves as the request id, and the request is logged
        // only after the load starts.
        requestAd(adRequestId = System.currentTimeMillis().toString())

        AdEventLogger.logRequest(networkName = this.adUnit.id)
    }

    @Keep
    fun sendBidPrice(bidPrice: Double) {
        // Example: sendBidPrice(1.25) stores 1.26 and marks the bid as received.
        awaitingBid.set(false)
        this.bidPrice = bidPrice + 0.01
    }

    @Keep
    fun sendLossNotice(winBidPrice: Double) {
        // The run block lets a zero winning price skip the loss stats while the cached ad is still
        // returned below.
        run {
            if (winBidPrice == 0.0) return@run
            try {
                val existingAdentry =
                    AdCacheRegistry.userData.units.find {
                        it.adUnitId == this.adUnit.id
                    }
                if (existingAdentry != null) {
                    existingAdentry.lossCount += 1
                    existingAdentry.lossPriceSum += winBidPrice
                } else {
                    AdCacheRegistry.userData.units.add(
                        element = UserAdUnitData(
                            adUnitId = this.adUnit.id,
                            lossCount = 1,
                            lossPriceSum = winBidPrice
                        )
                    )
                }
            } catch (e: Throwable) {
                ErrorLogger.log(
                    description = StackTraces.lines(e, 10).joinToString("\n"),
                    networkName = "LOAD_AD_REW_LOSS_NOTICE_EXCEPTION"
                )
                // When the loss stats fail, the method returns early, so the cached ad stays with
                // this instance.
                return
            }
        }

        // Return the unused ad to the shared cache
        try {
            cachedAd?.let {
                // The ad is added under the cache's own lock and then dropped here, so a later
                // loadAd requests a new one.
                synchronized(lock = AdCacheRegistry.cacheAd) {
                    AdCacheRegistry.cacheAd.add(element = it)
                }
                cachedAd = null
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                description = StackTraces.lines(e, 10).joinToString("\n"),
                networkName = "LOAD_AD_REW_LOSS_NOTICE_EXCEPTION"
            )
        }
    }

    @Keep
    fun sendWinNotice() {
        try {
            // Nothing is recorded without a cached ad. The price comes from BidPriceCalculator
            // with bidPrice, which still includes the 0.01 added by sendBidPrice. cachedAd is kept
            // so that showAd can still use it.
            cachedAd?.let {
                val adPrice = BidPriceCalculator.calculate(cachedAd = it, bidPrice = bidPrice)
                val existingAdentry =
                    AdCacheRegistry.userData.units.find {
                        it.adUnitId == this.adUnit.id
                    }
                if (existingAdentry != null) {
                    existingAdentry.winCount += 1
                    existingAdentry.winPriceSum += adPrice
                } else {
                    AdCacheRegistry.userData.units.add(
                        element = UserAdUnitData(
                            adUnitId = this.adUnit.id,
                            winCount = 1,
                            winPriceSum = adPrice
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                description = StackTraces.lines(e, 10).joinToString("\n"),
                networkName = "LOAD_AD_REW_WIN_NOTICE_EXCEPTION"
            )
        }
    }

    @Keep
    fun setListener(listener: CrackleAdListener) {
        adListener = listener
    }

    @Keep
    fun setRewardedListener(listener: CrackleUserRewardListener) {
        rewardListener = listener
    }

    @Keep
    fun sfp(floorPrice: Double) {
        // Marks the bid as pending so loadAd skips request stats until sendBidPrice is called. The
        // floor is stored unadjusted in both the shared sentinelPrice and bidPrice.
        awaitingBid.set(true)
        sentinelPrice = floorPrice
        bidPrice = floorPrice
    }

    @Keep
    fun showAd(activity: Activity) {
        // AdLoader.show receives the held ad and the current bidPrice. Its showCachedAd callback
        // routes the SSP and cached ad it supplies to the companion showCachedAd, and
        // AdShownCallback receives this instance for show failures.
        AdLoader.show(
            activity = activity,
            cachedAd = cachedAd,
            adUnit = adUnit,
            bidPrice = bidPrice,
            crackleAdListener = adListener,
            onShowFailed = AdShownCallback(ad = this),
            showCachedAd = { ssp, cachedAd ->
                showCachedAd(
                    activity = activity,
                    crackleRewardAd = this,
                    ssp = ssp,
                    cachedAd = cachedAd
                )
            }
        )
    }
}
