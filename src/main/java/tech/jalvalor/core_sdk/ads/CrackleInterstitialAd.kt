/*
 * Wraps one interstitial ad unit. The caller sets a price with sfp or sendBidPrice, calls loadAd
 * to fetch through AdLoader into cachedAd, reports the auction result with sendWinNotice or
 * sendLossNotice, and shows the ad with showAd. Win, loss and request counts for the unit are
 * added to the shared AdCacheRegistry.userData. The companion runs the load path: requestAd passes
 * through AdLoadGate, loadWaterfall filters and ranks SSPs and may request bids first, loadFromSsp
 * asks one SSP for an ad, and onLoadFailed tries SSP "13" as a fallback and then schedules up to
 * two retries. onUrlReloaded counts page reloads and shows this interstitial before a pending
 * launch once enough reloads have happened.
 */
package tech.jalvalor.core_sdk.ads

import util.StackTraces
import Ii.AdFailedCallback
import Ii.AdLoadedCallback
import Ii.AdShownCallback
import Ki.AdCacheRegistry
import Ki.AdEventLogger
import Ki.AdLoadGate
import Ki.AdLoader
import Ki.AdUnitFilter
import Ki.BidPriceCalculator
import Ki.CachedAd
import Ki.ErrorLogger
import Ki.InAppBidUtils
import Ki.RetryTracker
import Ki.SspRequestTracker
import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidLoader
import tech.jalvalor.core_sdk.core.RewardConfig
import tech.jalvalor.core_sdk.core.UserAdUnitData
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class CrackleInterstitialAd @Keep constructor(
    private val context: Context,
    adUnitId: String?
) {

    /**
     * When this is null, every listener callback in this class is skipped.
     */
    private var listener: CrackleAdListener? = null
    /**
     * sendBidPrice stores the price plus 0.01, while sfp stores the floor unchanged; loadAd
     * subtracts the 0.01 again when it compares or records the price.
     */
    private var bidPrice: Double = 0.0

    /**
     * Starts true, so loadAd records no request stats until sendBidPrice has been called; sfp sets
     * it back to true.
     */
    private val bidPending = AtomicBoolean(true)
    /**
     * Resolved once in init and used as the key for every stats lookup in userData.
     */
    private val adUnitInfo: AdUnitInfo
    /**
     * Set by the callback that fetchAd hands to AdLoader; show and sendLossNotice clear it.
     */
    private var cachedAd: CachedAd? = null

    init {
        // Starts SDK initialization with an empty completion callback every time an instance is
        // built.
        CrackleSdk.initialize(context) {}

        // The secondary constructor passes a null id here.
        adUnitInfo = AdCacheRegistry.adUnitInfoFor(AdFormat.Interstitial, adUnitId)
    }

    @Keep
    constructor(context: Context) : this(context, null)

    /**
     * Every argument comes from this instance, including bidPending; the lambda stores the loaded
     * ad in cachedAd.
     */
    fun fetchAd(requestId: String) {
        AdLoader.load(
            adUnitInfo,
            bidPrice,
            requestId,
            listener,
            AdLoadedCallback(this),
            AdFailedCallback(this),
            { cachedAd = it },
            bidPending
        )
    }

    fun reloadAdRequest(requestId: String) {
        // Runs the full companion waterfall with notifyListener true and retryCount 0; once the
        // waterfall's onAdLoaded callback fires, it calls fetchAd with the same request id.
        requestAd(context, adUnitInfo, requestId, listener, bidPrice, true, { fetchAd(requestId) }, 0)
    }

    @Keep
    fun isReady(): Boolean = AdLoader.isReady(cachedAd, adUnitInfo, bidPrice)

    @Keep
    fun loadAd() {
        // An ad that is already held is reported again with its eCpm instead of being fetched a
        // second time.
        if (cachedAd != null) {
            listener?.onAdLoaded(cachedAd!!.bidResponse.eCpm)
            return
        }
        // Uses a 1e-6 tolerance because the values are doubles; after sfp(1.5) then
        // sendBidPrice(1.5), bidPrice is 1.51, and 1.51 - 0.01 equals 1.5, so the result is no
        // fill.
        if (Math.abs(NO_FILL_FLOOR_PRICE - (bidPrice - 0.01)) < 1e-6) {
            listener?.onAdFailedToLoad(AdErrors.noFill)
            return
        }
        // Request stats are recorded only after sendBidPrice has been called, so the price is the
        // one given by the caller.
        if (!bidPending.get()) {
            try {
                // Only the first entry matching this unit is updated; if there is none, a new
                // entry is added.
                val filter = AdCacheRegistry.userData.units.filter { u -> u.adUnitId == adUnitInfo.id }

                if (filter.isNotEmpty()) {
                    filter[0].requestCount++
                    val item = filter[0]
                    val l = item.requestPriceSum
                    // Adds the caller's price without the 0.01: after sendBidPrice(2.0),
                    // requestPriceSum grows by 2.0.
                    item.requestPriceSum = bidPrice - 0.01 + l
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(adUnitId = adUnitInfo.id, requestCount = 1, requestPriceSum = bidPrice - 0.01)
                    )
                }
            } catch (th: Throwable) {
                // A stats failure is logged and the fetch still goes ahead.
                ErrorLogger.log(
                    StackTraces.lines(th, 10).joinToString("\n"),
                    "LOAD_AD_INT_MEDIATION_EXCEPTION"
                )
            }
        }

        // Uses the current time in milliseconds as the request id.
        fetchAd(System.currentTimeMillis().toString())

        AdEventLogger.logRequest(adUnitInfo.id)
    }

    @Keep
    fun sendBidPrice(bidPrice: Double) {
        bidPending.set(false)
        // The 0.01 is subtracted again in loadAd and compared with NO_FILL_FLOOR_PRICE.
        this.bidPrice = bidPrice + .01
    }

    @Keep
    fun sendLossNotice(winBidPrice: Double) {
        // A winning price of exactly 0.0 skips the loss stats but still releases the held ad
        // below.
        if (winBidPrice != 0.0) {
            try {
                val filter = AdCacheRegistry.userData.units.filter { u -> u.adUnitId == adUnitInfo.id }

                if (filter.isNotEmpty()) {
                    val item = filter[0]

                    item.lossCount++
                    item.lossPriceSum += winBidPrice
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(adUnitId = adUnitInfo.id, lossCount = 1, lossPriceSum = winBidPrice)
                    )
                }
            } catch (th: Throwable) {
                ErrorLogger.log(
                    StackTraces.lines(th, 10).joinToString("\n"),
                    "LOAD_AD_INT_MEDIATION_LOSS_NOTICE_EXCEPTION"
                )
                // If recording the loss fails, the method returns early and cachedAd stays on this
                // instance.
                return
            }
        }

        try {
            // Moves the unused ad into the shared cacheAd list under its lock and clears this
            // instance's reference, so the next loadAd fetches again instead of replaying
            // onAdLoaded.
            cachedAd?.let {
                synchronized(AdCacheRegistry.cacheAd) {
                    AdCacheRegistry.cacheAd.add(it)
                }
                cachedAd = null
            }
        } catch (th: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(th, 10).joinToString("\n"),
                "LOAD_AD_INT_MEDIATION_LOSS_NOTICE_EXCEPTION"
            )
        }
    }

    /**
     * Records a win only while an ad is held and leaves cachedAd in place, so showAd can still
     * display it.
     */
    @Keep
    fun sendWinNotice() {
        try {
            cachedAd?.let {
                // The win price comes from BidPriceCalculator using the held ad and the stored
                // bidPrice, which includes the 0.01.
                val winPrice = BidPriceCalculator.calculate(it, bidPrice)

                val filter = AdCacheRegistry.userData.units.filter { u -> u.adUnitId == adUnitInfo.id }

                if (filter.isNotEmpty()) {
                    val item = filter[0]

                    item.winCount++
                    item.winPriceSum += winPrice
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(adUnitId = adUnitInfo.id, winCount = 1, winPriceSum = winPrice)
                    )
                }
            }
        } catch (th: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(th, 10).joinToString("\n"),
                "LOAD_AD_INT_WIN_NOTICE_EXCEPTION"
            )
        }
    }

    @Keep
    fun setListener(listener: CrackleAdListener) {
        this.listener = listener
    }

    @Keep
    fun sfp(floorPrice: Double) {
        bidPending.set(true)
        // Writes the companion-level value, so the floor set on one instance affects the no-fill
        // check of every instance.
        NO_FILL_FLOOR_PRICE = floorPrice
        // Stored without the 0.01 that sendBidPrice adds, and bidPending goes back to true, so
        // loadAd skips request stats until the next sendBidPrice.
        bidPrice = floorPrice
    }

    @Keep
    fun showAd(activity: Activity) {
        // The trailing lambda is the show step that AdLoader calls with the chosen SSP and ad.
        AdLoader.show(
            activity,
            cachedAd,
            adUnitInfo,
            bidPrice,
            listener,
            AdShownCallback(this)
        ) { ssp, cachedAd ->
            show(activity, ssp, cachedAd)
        }
    }

    /**
     * The cachedAd parameter shadows the field; only the final assignment touches the field.
     */
    private fun show(activity: Activity, ssp: SSP, cachedAd: CachedAd) {
        ssp.showInterstitialAd(
            activity,
            cachedAd.ad,
            cachedAd.let {
                // Builds a request for display only: pvr, total and retryCount are 0, no bid is
                // requested, and the uuid is the current time.
                SspLoadRequest(
                    bidPrice = bidPrice,
                    pvr = 0,
                    total = 0,
                    retryCount = 0,
                    loadTime = System.currentTimeMillis(),
                    context = activity,
                    uuid = System.currentTimeMillis().toString(),
                    adRequestId = it.adRequestId,
                    adminAdRequestId = it.adRequestId,
                    onSSPAdLoaded = {},
                    nti = it.adUnitInfo,
                    metadata = it.metadata,
                    rewardConfig = RewardConfig(),
                    adListener = listener,
                    isRegularSsp = true,
                    isBidRequest = false
                )
            },
            {
                AdEventLogger.logImpression(cachedAd.adUnitInfo.id, cachedAd.metadata, cachedAd.adRequestId)
            },
            { price ->
                AdEventLogger.logRevenue(cachedAd.adUnitInfo.id, price, cachedAd.adRequestId)
            }
        )
        // Cleared right after handing the ad to the SSP, so a later loadAd fetches a new ad.
        this.cachedAd = null
    }

    companion object {
        /**
         * onUrlReloaded only increments this value.
         */
        var reloadCount = 0
        /**
         * One flag shared by every instance and request, handed to AdLoadGate.
         */
        val loadInProgress = AtomicBoolean(false)
        /**
         * Holds the launch that launchAfterAd runs; onUrlReloaded resets it to an empty Runnable
         * in the branches where the launch has already run.
         */
        var pendingLaunchAction: Runnable = Runnable {}

        /** The interstitial that reloads load and show, kept from one reload to the next. */
        private var reloadAd: CrackleInterstitialAd? = null

        /** Runs the held launch once the reload's ad has closed or could not show. */
        private val launchAfterAd = object : CrackleAdListener {
            // A load reported here does nothing; the ad is shown only on a later reload.
            override fun onAdLoaded(eCpm: Double) {}
            override fun onAdFailedToLoad(adsError: AdsError) {}
            override fun onAdFailedToShow(adsError: AdsError) = pendingLaunchAction.run()
            override fun onAdDisplayed() {}
            override fun onAdDismissed() = pendingLaunchAction.run()
            override fun onAdClicked() {}
        }

        // A bid equal to the last floor price set through sfp is answered with no fill.
        var NO_FILL_FLOOR_PRICE = -0.02

        /**
         * Starts a fresh chain: attempt 0, startIndex 0, an empty RewardConfig, no bids requested
         * yet, and internalError as the error to report if nothing else is found.
         */
        fun requestAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            bidPrice: Double = 0.0,
            notifyListener: Boolean = false,
            onAdLoaded: () -> Unit = {},
            retryCount: Int = 0
        ) {
            // The gate gets two continuations that differ only in notifyListener: the first always
            // passes false, the second passes the caller's flag.
            AdLoadGate.enqueue(
                adUnitInfo,
                null,
                listener,
                notifyListener,
                loadInProgress,
                {
                    loadWaterfall(
                        context, adUnitInfo, adRequestId, listener, bidPrice, false, onAdLoaded, 0, 0,
                        RewardConfig(), false, AdErrors.internalError, retryCount
                    )
                },
                {
                    loadWaterfall(
                        context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded, 0, 0,
                        RewardConfig(), false, AdErrors.internalError, retryCount
                    )
                }
            )
            // Logged when the request is queued, not when it loads.
            AdEventLogger.logLoadStart(adUnitInfo.id)
        }

        /**
         * Called again from several places with updated state: bid results set bidsRequested and
         * the RewardConfig, a missing placement advances startIndex, and an empty candidate list
         * advances attempt.
         */
        fun loadWaterfall(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            bidPrice: Double,
            notifyListener: Boolean,
            onAdLoaded: () -> Unit,
            attempt: Int,
            startIndex: Int,
            crackleInAppBid: RewardConfig,
            bidsRequested: Boolean,
            error: AdsError,
            retryCount: Int
        ) {
            val sspMap = AdCacheRegistry.sspMap
            // takeIf turns an empty list into null, which sends control to the delayed-retry
            // branch below.
            val candidates = synchronized(sspMap) {
                sspMap.entries
                    // SSP "13" only serves the fallback in onLoadFailed.
                    .filter { adUnitInfo.sspIds.contains(it.key) && it.key != "13" }
                    .filter { it.value.isInterstitialSupported() || (bidsRequested && it.value.isBidSupported()) }
                    .filter { AdUnitFilter.isSspEligible(adUnitInfo, it.key, max(bidPrice, crackleInAppBid.price)) }
                    .filter { !SspRequestTracker.isBlocked(it.key, adUnitInfo) }
                    .takeIf { it.isNotEmpty() }
            }

            if (candidates != null) {
                // The bid round runs only for single-concurrency units with no in-app bid yet;
                // both callbacks re-enter with bidsRequested true, so bids are requested at most
                // once per chain.
                if (adUnitInfo.concurrency == 1 && crackleInAppBid.sspName.isEmpty() && !bidsRequested) {
                    val bidSsps = candidates.filter { it.value.isBidSupported() }.map { it.value }.toMutableList()
                    if (bidSsps.isNotEmpty()) {
                        val rankedBidSsps = BidPriceCalculator.rankSsps(bidSsps, adUnitInfo, "", crackleInAppBid, bidPrice)
                        BidLoader.requestBids(
                            context,
                            rankedBidSsps,
                            adUnitInfo,
                            notifyListener,
                            {
                                // A bid failure re-enters with the error it returned, which
                                // becomes the error reported if the waterfall runs out.
                                loadWaterfall(
                                    context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                                    attempt, startIndex, crackleInAppBid, true, it, retryCount
                                )
                            },
                            {
                                // A successful bid replaces crackleInAppBid, which then raises the
                                // eligibility price and can be used as the last candidate.
                                loadWaterfall(
                                    context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                                    attempt, startIndex, it, true, error, retryCount
                                )
                            }
                        )
                        return
                    }
                }

                // Only SSPs without bid support are ranked for the waterfall.
                val ranked = BidPriceCalculator.rankSsps(
                    candidates.filter { !it.value.isBidSupported() }.map { it.value }.toMutableList(),
                    adUnitInfo,
                    adRequestId,
                    crackleInAppBid,
                    bidPrice
                )
                // Names are joined with no separator and passed to buildExtras.
                val sspNames = ranked.joinToString("") { it.ssp.name }

                if (startIndex < ranked.size) {
                    // Starts at most concurrency loads from startIndex; getOrNull skips positions
                    // past the end. With concurrency 2 and three ranked SSPs, positions 0 and 1
                    // load; with one ranked SSP, only position 0 loads.
                    for (position in startIndex until adUnitInfo.concurrency + startIndex) {
                        ranked.getOrNull(position)?.let { entry ->
                            loadFromSsp(
                                entry.ssp, context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener,
                                onAdLoaded, position, ranked.size, entry.price, crackleInAppBid, bidsRequested,
                                sspNames, retryCount, null
                            )
                        }
                    }
                    return
                }

                // When the waterfall is used up, the SSP named by the in-app bid is tried at the
                // bid's price, but only if it is still a candidate.
                if (InAppBidUtils.hasBid(crackleInAppBid)) {
                    val ssp = candidates.firstOrNull { it.key == crackleInAppBid.sspName }?.value
                    if (ssp != null) {
                        loadFromSsp(
                            ssp, context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                            startIndex, ranked.size, crackleInAppBid.price, crackleInAppBid, bidsRequested, sspNames,
                            retryCount, null
                        )
                        return
                    }
                }

                // Nothing is left to try, so the failure is passed on with total 0 and price 0.0.
                onLoadFailed(
                    error, context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                    startIndex, 0, 0.0, crackleInAppBid, bidsRequested, "", retryCount, null
                )
                return
            }

            // No SSP available yet: try again up to 20 times, 200 ms apart.
            if (attempt < 20) {
                // Keeps startIndex, the bid state and the error, and only increments attempt.
                AdCacheRegistry.handler.postDelayed({
                    loadWaterfall(
                        context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                        attempt + 1, startIndex, crackleInAppBid, bidsRequested, error, retryCount
                    )
                }, 200L)
            } else {
                // After 20 empty attempts, the failure goes to onLoadFailed, which can still try
                // the fallback.
                onLoadFailed(
                    error, context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                    startIndex, 0, 0.0, crackleInAppBid, bidsRequested, "", retryCount, null
                )
            }
        }

        fun loadFromSsp(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            bidPrice: Double,
            notifyListener: Boolean,
            onAdLoaded: () -> Unit,
            position: Int,
            total: Int,
            sspPrice: Double,
            crackleInAppBid: RewardConfig,
            bidsRequested: Boolean,
            sspNames: String,
            retryCount: Int,
            metadata: AdMetadata?
        ) {
            // A request goes out when the SSP has a placement for this unit or when fallback
            // metadata was passed in; the metadata's placementId takes priority.
            val placementId = AdUnitFilter.placementId(ssp.name, adUnitInfo)
            if (placementId.length > 0 || metadata != null) {
                val adUnitCode = metadata?.placementId ?: placementId
                val sspName = ssp.name
                val sspBid = InAppBidUtils.forSsp(crackleInAppBid, ssp.name)
                val loadTime = System.currentTimeMillis()
                val request = SspLoadRequest(
                    bidPrice = bidPrice,
                    pvr = position,
                    total = total,
                    retryCount = retryCount,
                    loadTime = loadTime,
                    context = context,
                    uuid = adRequestId,
                    adRequestId = adRequestId,
                    adminAdRequestId = adRequestId,
                    onSSPAdLoaded = onAdLoaded,
                    nti = adUnitInfo,
                    metadata = metadata,
                    rewardConfig = sspBid,
                    adListener = listener,
                    isRegularSsp = notifyListener,
                    isBidRequest = bidsRequested
                )
                // Fallback metadata supplies six custom targeting values; otherwise the in-app
                // bid's targeting is used.
                val targeting = metadata?.let {
                    listOf(
                        it.customTargeting1,
                        it.customTargeting2,
                        it.customTargeting3,
                        it.customTargeting4,
                        it.customTargeting5,
                        it.customTargeting6
                    )
                } ?: crackleInAppBid.targeting
                ssp.loadInterstitialAd(
                    context,
                    adUnitCode,
                    request,
                    { AdEventLogger.logImpression(adUnitInfo.id, metadata, adRequestId) },
                    { price -> AdEventLogger.logRevenue(adUnitInfo.id, price, adRequestId) },
                    sspPrice,
                    targeting,
                    AdCacheRegistry.sdkSettings(),
                    AdUnitFilter.sspConfig(ssp.name, adUnitInfo),
                    AdCacheRegistry.buildExtras(context, ssp.name, placementId, bidPrice, sspNames),
                    adUnitInfo.sspParams,
                    adUnitInfo.id
                )
                // Only non-bid SSPs are recorded in the tracker that loadWaterfall checks through
                // isBlocked.
                if (!ssp.isBidSupported()) {
                    SspRequestTracker.markRequested(ssp.name, adUnitInfo)
                }
                AdEventLogger.logSspRequest(adUnitInfo.id, ssp.name, notifyListener)
            } else if (adUnitInfo.concurrency == 1) {
                loadWaterfall(
                    context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded, 0,
                    position + 1, crackleInAppBid, bidsRequested, AdErrors.internalError, retryCount
                )
            } else {
                val internalError = AdErrors.internalError
                // With parallel slots, skipped SSPs are counted per request id. The failure is
                // reported once the count reaches min(total, concurrency). With 3 ranked and
                // concurrency 2, the second skip triggers it, and the counter is then cleared.
                RetryTracker.increment(adRequestId)
                if (RetryTracker.count(adRequestId) == min(total, adUnitInfo.concurrency)) {
                    RetryTracker.clear(adRequestId)
                    onLoadFailed(
                        internalError, context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener,
                        onAdLoaded, position, total, sspPrice, crackleInAppBid, bidsRequested, sspNames, retryCount,
                        null
                    )
                }
            }
        }

        /**
         * Called when a chain gives up, from loadWaterfall, from loadFromSsp, or through the SSP
         * callbacks.
         */
        fun onLoadFailed(
            error: AdsError,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            bidPrice: Double,
            notifyListener: Boolean,
            onAdLoaded: () -> Unit,
            position: Int,
            total: Int,
            sspPrice: Double,
            crackleInAppBid: RewardConfig,
            bidsRequested: Boolean,
            sspNames: String,
            retryCount: Int,
            metadata: AdMetadata?
        ) {
            // Only a call without metadata tries the fallback, so a call that already carries
            // fallback metadata goes straight to retry and reporting.
            if (metadata == null) {
                // The fallback is looked up at the higher of the bid price and the unit's floor
                // price.
                val fallback = AdUnitFilter.fallbackMetadata(adUnitInfo, max(bidPrice, adUnitInfo.floorPrice))
                if (fallback != null) {
                    val sspMap = AdCacheRegistry.sspMap
                    val ssp = synchronized(sspMap) { sspMap["13"] }
                    if (ssp != null) {
                        loadFromSsp(
                            ssp, context, adUnitInfo, adRequestId, listener, bidPrice, notifyListener, onAdLoaded,
                            position, total, sspPrice, crackleInAppBid, bidsRequested, sspNames, retryCount, fallback
                        )
                        return
                    }
                }
            }
            // Allows at most two retries: retryCount 0 schedules 1, 1 schedules 2, and 2 stops.
            // The retry uses the default notifyListener false and an empty onAdLoaded.
            if (AdCacheRegistry.isRetryEnabled(adUnitInfo) && retryCount < 2) {
                AdCacheRegistry.handler.postDelayed({
                    requestAd(context, adUnitInfo, adRequestId, listener, bidPrice, retryCount = retryCount + 1)
                }, AdCacheRegistry.retryDelay(retryCount + 1))
            }
            // The listener is told about the failure even when a retry has been scheduled.
            if (notifyListener && listener != null) {
                listener.onAdFailedToLoad(error)
            }
        }

        @Keep
        fun onUrlReloaded(activity: Activity, url: String, launchNewActivity: Runnable) {
            // Reloads within 30 seconds of the last logged ad event launch right away, without
            // being counted or showing an ad.
            val timeSinceLastEvent: Long = System.currentTimeMillis() - AdEventLogger.lastEventTime.get()
            if (timeSinceLastEvent < 30000L) {
                launchNewActivity.run()
                return
            }
            AdCacheRegistry.reloadUrl = url
            reloadCount++

            pendingLaunchAction = launchNewActivity

            // Built once with the application context and kept in reloadAd, with launchAfterAd as
            // its listener. With maxReloads 3, reloads 1 and 2 launch directly, and from reload 3
            // onward an ad is shown if ready or else loaded.
            val adManager = reloadAd ?: CrackleInterstitialAd(activity.applicationContext).also {
                it.setListener(launchAfterAd)
                reloadAd = it
            }

            // In every branch except showAd, the launch runs immediately and pendingLaunchAction
            // is cleared. In the showAd branch it stays set, holding the launch until the ad ends.
            if (reloadCount < AdCacheRegistry.config.maxReloads) {
                // Still under the reload threshold — just launch the new activity normally.
                launchNewActivity.run()
                pendingLaunchAction = Runnable { }
            } else if (adManager.isReady()) {
                // The reload threshold has been reached, but an ad is already fully
                // loaded and ready to be displayed.
                adManager.showAd(activity)
            } else {
                // The threshold has been reached. Start loading an ad and launch the new activity.
                adManager.loadAd()
                launchNewActivity.run()
                pendingLaunchAction = Runnable { }
            }
        }
    }
}
