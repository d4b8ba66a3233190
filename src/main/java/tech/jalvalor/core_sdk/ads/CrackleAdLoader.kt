/*
 * Loads native ads, or native ads together with banner-style ad views, for one ad unit and hands
 * each ready ad to the caller's callback on the main thread. The Builder collects callbacks and
 * sizes, then loadAd passes through loadAdForSize, which applies the floor check and records
 * request stats, into deliverNativeAd or deliverUnifiedAd. Those take a cached ad, or ask
 * AdLoadDispatcher to fetch one and call back in. Each delivery then schedules a timed reload on
 * the shared handler. The bid, win and loss calls and sfp share bidPrice, bidPending and the
 * companion-wide floorPrice, and destroy stops refreshes and releases the current ad.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import common.ErrorStrings
import util.StackTraces
import loading.AdLoadDispatcher
import loading.AdSizeOrderComparator
import Ki.AdCacheRegistry
import Ki.AdEventLogger
import Ki.AdImpressionTracker
import Ki.AdViewUtils
import Ki.BidPriceCalculator
import Ki.CachedAd
import Ki.CachedAdFactory
import Ki.ErrorLogger
import Ki.RequestIdChecker
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.UserAdUnitData
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Element 0 of adSizes decides the unit info for stats and refresh, and falls back to NoAdSize
 * there when the list is empty. The unified path in loadAd indexes it directly.
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
class CrackleAdLoader(
    private val context: Context,
    private val adSizes: List<AdFormat>,
    private val adUnitId: String,
    private val nativeCallback: ((CrackleNativeAd) -> Unit)?,
    private val adViewCallback: ((CrackleAdView) -> Unit)?,
    private val adViewListener: CrackleAdViewAdListener?,
) {
    /**
     * Kept so cancelRefresh can remove the pending reload from the shared handler before a new one
     * is posted.
     */
    private var refreshRunnable: Runnable? = null
    /**
     * Holds the sent bid plus 0.01 after sendBidPrice, or the floor itself after sfp. It is passed
     * to CachedAdFactory and AdLoadDispatcher.
     */
    private var bidPrice: Double = 0.0
    /**
     * The ad last handed to a callback. It is cleared by destroyCurrentAd and by a loss notice,
     * which returns it to the shared cache.
     */
    private var currentAd: CachedAd? = null
    /**
     * Set only by the unified path when the delivered ad is a view, so destroyCurrentAd can
     * release it.
     */
    private var adView: CrackleAdView? = null
    /**
     * Stays true until destroy; in-flight dispatches receive it as hasActiveRef.
     */
    private val isActive: AtomicBoolean =
        AtomicBoolean(true)
    /**
     * Starts true, is cleared by sendBidPrice and set again by sfp; while true, loadAdForSize
     * records no request stats.
     */
    private val bidPending: AtomicBoolean = AtomicBoolean(true)

    /**
     * Each setter returns the same builder. Sizes accumulate across forCrackleAdView calls while
     * callbacks are overwritten.
     */
    class Builder {
        private val context: Context
        private val adUnitId: String
        private var nativeCallback: ((CrackleNativeAd) -> Unit)? = null
        private var adViewCallback: ((CrackleAdView) -> Unit)? = null
        private val adSizes = mutableListOf<AdFormat>()
        private var adViewListener: CrackleAdViewAdListener? = null

        // JvmOverloads also gives Java callers a constructor taking only the context.
        @Keep
        @JvmOverloads
        constructor(context: Context, adUnitId: String = "") {
            this.context = context
            this.adUnitId = adUnitId
        }

        @Keep
        fun forNativeAd(callback: (CrackleNativeAd) -> Unit): Builder {
            this.nativeCallback = callback
            return this
        }

        @Keep
        fun forCrackleAdView(callback: (CrackleAdView) -> Unit, vararg adSizes: AdSize): Builder {
            // With no sizes this throws IllegalArgumentException carrying the localized message.
            require(adSizes.isNotEmpty())
            { context.resources.getString(ErrorStrings.adSizesRequired) }
            this.adViewCallback = callback
            // Only the batch added by this call is sorted with these three keys; sizes from an
            // earlier call stay ahead of it in the list.
            val order = listOf(
                AdFormat.LeU.key,
                AdFormat.AU(0).key,
                AdFormat.CU(0, 0).key
            )
            this.adSizes.addAll(adSizes.map { adSize ->
                when (adSize) {
                    AdSize.BANNER -> AdFormat.BannerSize()
                    is AdSize.BANNER.CollapsibleBanner -> AdFormat.BannerSize(adSize.position)

                    AdSize.LARGE -> AdFormat.LU()
                    is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LU(adSize.position)

                    AdSize.RECTANGLE -> AdFormat.RU
                    AdSize.LEADERBOARD -> AdFormat.LeU

                    is AdSize.ADAPTIVE -> AdFormat.AU(adSize.width)
                    is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat.AU(adSize.width, adSize.position)

                    is AdSize.CUSTOM -> when {
                        // A custom size that matches a standard one becomes that format:
                        // CUSTOM(320, 100) becomes LU, while CUSTOM(320, 60) stays CU(320, 60).
                        adSize.width == 320 && adSize.height == 50 -> AdFormat.BannerSize()
                        adSize.width == 320 && (adSize.height == 90 || adSize.height == 100) -> AdFormat.LU()
                        adSize.width == 300 && adSize.height == 250 -> AdFormat.RU
                        adSize.width == 728 && adSize.height == 90 -> AdFormat.LeU
                        else -> AdFormat.CU(adSize.width, adSize.height)
                    }
                }
            }.sortedWith(AdSizeOrderComparator(order)))
            return this
        }

        @Keep
        fun withCrackleListener(crackleAdViewAdListener: CrackleAdViewAdListener): Builder {
            this.adViewListener = crackleAdViewAdListener
            return this
        }

        @Keep
        fun build(): CrackleAdLoader {
            // The SDK is initialized even when the check below then throws.
            CrackleSdk.initialize(context) { }

            // A loader therefore always has a native callback, and the view callback is optional.
            require(nativeCallback != null)
            { context.resources.getString(ErrorStrings.nativeCallbackRequired) }

            return CrackleAdLoader(
                context,
                adSizes,
                adUnitId,
                nativeCallback,
                adViewCallback,
                adViewListener
            )
        }
    }


    private fun scheduleRefresh() {
        runCatching {
            // Because runCatching is inline, these returns leave scheduleRefresh itself.
            if (AdViewUtils.isStopped(this)) return

            val unitInfo = AdCacheRegistry.adUnitInfoFor(
                adSizes.getOrElse(0) { AdFormat.NoAdSize },
                adUnitId
            )

            // An interval of zero turns refresh off, so no reload is posted.
            if (unitInfo.refreshInterval == 0L) return

            // The interval is in seconds: 30 becomes a 30000 ms delay.
            val refreshMs = unitInfo.refreshInterval * 1000L
            // Removing the previous runnable first leaves at most one reload from this loader
            // pending.
            cancelRefresh()

            refreshRunnable = Runnable { loadAd() }
            AdCacheRegistry.handler.postDelayed(refreshRunnable!!, refreshMs)
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "AD_LOADER_REFRESH_AD_EXCEPTION")
        }
    }

    /**
     * The field is not cleared; removing a runnable that already ran or was removed has no effect.
     */
    private fun cancelRefresh() {
        refreshRunnable?.let(AdCacheRegistry.handler::removeCallbacks)
    }


    // =====================================================================
    // Core loading
    // =====================================================================

    private fun loadAdForSize(adFormat: AdFormat, callback: (AdUnitInfo) -> Unit) {
        // The bid sent equals the floor price
        if (Math.abs(floorPrice - (bidPrice - 0.01)) < 1e-6) {
            // Example: sfp(0.5) then sendBidPrice(0.5) leaves bidPrice at 0.51, and 0.51 minus
            // 0.01 is within 1e-6 of the floor. The listener gets noFill, and no load or refresh
            // follows. The tolerance absorbs rounding from adding and removing 0.01.
            adViewListener?.onAdFailedToLoad(AdErrors.noFill)
            return
        }

        AdViewUtils.beginLoad(this)

        val unitInfo = AdCacheRegistry.adUnitInfoFor(adFormat, adUnitId)

        // Stats are recorded only between sendBidPrice and the next sfp, keyed by the resolved
        // unit id.
        if (!bidPending.get()) {
            runCatching {
                val existing =
                    AdCacheRegistry.userData.units.find { it.adUnitId == unitInfo.adUnitId }
                if (existing != null) {
                    existing.requestCount += 1
                    // The raw sent bid is added: after sendBidPrice(1.2), bidPrice is 1.21 and the
                    // sum grows by 1.2.
                    existing.requestPriceSum += bidPrice - 0.01
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(
                            adUnitId = unitInfo.adUnitId,
                            requestCount = 1L,
                            requestPriceSum = bidPrice - 0.01
                        )
                    )
                }
            }.onFailure {
                ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_AD_ADL_MEDIATION_EXCEPTION")
            }
        }

        // The request is logged only after the delivery path has been started.
        callback(unitInfo)
        AdEventLogger.logRequest(unitInfo.adUnitId)
    }

    // ---- Native (NoAdSize) ----

    private fun deliverNativeAd(
        callback: (CrackleNativeAd) -> Unit,
        unitInfo: AdUnitInfo,
        requestId: String,
    ) {
        runCatching {
            val cachedAd = CachedAdFactory.create(unitInfo, bidPrice)

            // When the factory returns null, the dispatcher gets a callback that retries this
            // method with the same requestId, plus the refresh hook.
            when {
                cachedAd != null -> {
                    // A repeated id delivers nothing and schedules no refresh.
                    if (RequestIdChecker.isRepeated(requestId)) return
                    // The previous ad is released before being replaced, so only one ad is held at
                    // a time.
                    destroyCurrentAd()
                    currentAd = cachedAd
                    // Removing the ad under the cache lock keeps other loaders from taking the
                    // same instance.
                    synchronized(AdCacheRegistry.cacheAd) { AdCacheRegistry.cacheAd.remove(cachedAd) }

                    AdImpressionTracker.track(cachedAd.trackingId)

                    // The callback runs on the main thread in the process lifecycle scope, after
                    // the synchronous steps below have already run.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        callback(cachedAd.ad as CrackleNativeAd)
                    }
                    // Refill loads start only when AdCacheRegistry asks for them, and carry no
                    // delivery callback.
                    if (AdCacheRegistry.shouldRefill(unitInfo)) {
                        AdLoadDispatcher.dispatch(context, unitInfo, requestId, adViewListener, bidPrice)
                    }
                    scheduleRefresh()
                }

                else -> AdLoadDispatcher.dispatch(
                    context, unitInfo, requestId, adViewListener, bidPrice,
                    canScheduleRefresh = true,
                    hasActiveRef = isActive,
                    deliverCallback = { deliverNativeAd(callback, unitInfo, requestId) },
                    scheduleRefreshCallback = { scheduleRefresh() },
                )
            }
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_NATIVE_AD_EXCEPTION")
        }
    }

    // ---- Unified (Native + Banner) ----

    private fun deliverUnifiedAd(
        nativeCallback: (CrackleNativeAd) -> Unit,
        adViewCallback: (CrackleAdView) -> Unit,
        unitInfo: AdUnitInfo,
        requestId: String,
    ) {
        runCatching {
            // Unlike the native path, the factory is given BannerSize as a fallback size.
            val cachedAd = CachedAdFactory.create(
                unitInfo, bidPrice,
                fallbackSize = AdFormat.BannerSize()
            )

            when {
                cachedAd != null -> {
                    if (RequestIdChecker.isRepeated(requestId)) return
                    destroyCurrentAd()
                    currentAd = cachedAd
                    synchronized(AdCacheRegistry.cacheAd) { AdCacheRegistry.cacheAd.remove(cachedAd) }

                    AdImpressionTracker.track(cachedAd.trackingId)

                    (cachedAd.ad as? CrackleAdView)?.let { adView = it }
                    // The callback is picked by the ad's runtime type; an ad of any other type
                    // reaches neither callback.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        when (val ad = cachedAd.ad) {
                            is CrackleNativeAd -> nativeCallback(ad)
                            is CrackleAdView -> {
                                adViewCallback(ad)
                            }
                        }
                    }
                    if (AdCacheRegistry.shouldRefill(unitInfo)) {
                        // Unlike the native refill, this passes the loader's sizes to the
                        // dispatcher.
                        AdLoadDispatcher.dispatch(context, adSizes, unitInfo, requestId, adViewListener, bidPrice)
                    }
                    scheduleRefresh()
                }

                else -> AdLoadDispatcher.dispatch(
                    context, adSizes, unitInfo, requestId, adViewListener, bidPrice,
                    canScheduleRefresh = true,
                    hasActiveRef = isActive,
                    deliverCallback = {
                        deliverUnifiedAd(
                            nativeCallback, adViewCallback,
                            unitInfo, requestId
                        )
                    },
                    scheduleRefreshCallback = { scheduleRefresh() },
                )
            }
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_UNIFIED_AD_EXCEPTION")
        }
    }

    // =====================================================================
    // Ad lifecycle
    // =====================================================================

    fun destroyCurrentAd() {
        runCatching {
            // Calling this twice is harmless because currentAd is null after the first call.
            val ad = currentAd ?: return

            when (ad.ad) {
                is CrackleNativeAd -> {
                    // Native ads are destroyed through the SSP registered under the ad's sspName.
                    // If none is found, nothing is destroyed but the reference is still dropped.
                    val ssp: SSP? =
                        synchronized(AdCacheRegistry.sspMap) { AdCacheRegistry.sspMap[ad.sspName] }
                    ssp?.destroyNativeAd(ad.ad as CrackleNativeAd)
                }

                else -> adView?.destroyCurrentAd()
            }
            currentAd = null

        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "DESTROY_AD_LOADER_EXCEPTION")
        }
    }

    @Keep
    fun destroy() {
        // Cancelling first stops a pending reload from calling loadAd after teardown. Clearing
        // isActive signals any dispatch still in flight.
        cancelRefresh()
        AdViewUtils.release(this)
        isActive.set(false)
        destroyCurrentAd()
    }

    @Keep
    fun loadAd() {
        runCatching {
            // Both callbacks select the unified path using the first size; otherwise only native
            // ads are loaded without a size.
            if (nativeCallback != null && adViewCallback != null) {

                loadAdForSize(adSizes[0]) {
                    // A random id, unlike the time, differs between loads in the same millisecond,
                    // so RequestIdChecker drops only a real repeat.
                    deliverUnifiedAd(nativeCallback, adViewCallback, it, UUID.randomUUID().toString())
                }
            } else nativeCallback?.let { callback ->
                loadAdForSize(AdFormat.NoAdSize) {
                    deliverNativeAd(callback, it, UUID.randomUUID().toString())
                }
            }
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_AD_LOADER_EXCEPTION")
        }
    }

    @Keep
    fun sendBidPrice(bidPrice: Double) {
        // Clearing bidPending makes the next load record request stats.
        bidPending.set(false)
        // The 0.01 offset lets loadAdForSize recover the sent bid and compare it with the floor.
        this.bidPrice = bidPrice + 0.01
    }

    @Keep
    fun sendLossNotice(winBidPrice: Double) {
        // A winning price of 0.0 skips only the stats. The stats count losses and add up winning
        // prices for the unit resolved from the first size.
        if (winBidPrice != 0.0) runCatching {
            val unitInfo = AdCacheRegistry.adUnitInfoFor(
                adSizes.getOrElse(0) { AdFormat.NoAdSize },
                adUnitId
            )
            // The first entry with a matching unit id is updated, or a new one is added with a
            // single loss.
            val existing =
                AdCacheRegistry.userData.units.find { it.adUnitId == unitInfo.adUnitId }

            when {
                existing != null -> {
                    existing.lossCount += 1
                    existing.lossPriceSum += winBidPrice
                }

                else -> AdCacheRegistry.userData.units.add(
                    UserAdUnitData(
                        adUnitId = unitInfo.adUnitId,
                        lossCount = 1L,
                        lossPriceSum = winBidPrice
                    )
                )
            }
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_AD_ADL_LOSS_NOTICE_EXCEPTION")
            return
        }

        // This runs when winBidPrice is 0.0, which skips only the stats. It is skipped when the
        // stats update throws. The losing ad goes back into the shared cache, and currentAd is
        // cleared.
        runCatching {
            currentAd?.let { ad ->
                synchronized(AdCacheRegistry.cacheAd) {
                    AdCacheRegistry.cacheAd.add(ad)
                }
                currentAd = null
            }
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_AD_ADL_LOSS_NOTICE_EXCEPTION")
        }
    }

    @Keep
    fun sendWinNotice() {
        runCatching {
            // Without a current ad, nothing is recorded.
            currentAd?.let { ad ->
                val winBid = BidPriceCalculator.calculate(ad, bidPrice)
                // The win is recorded under the unit resolved from the first size, or from
                // NoAdSize when there are no sizes.
                val unitInfo = AdCacheRegistry.adUnitInfoFor(
                    adSizes.getOrElse(0) { AdFormat.NoAdSize },
                    adUnitId
                )
                val existing =
                    AdCacheRegistry.userData.units.find { it.adUnitId == unitInfo.adUnitId }

                when {
                    existing != null -> {
                        existing.winCount += 1
                        existing.winPriceSum += winBid
                    }

                    else -> AdCacheRegistry.userData.units.add(
                        UserAdUnitData(
                            adUnitId = unitInfo.adUnitId,
                            winCount = 1L,
                            winPriceSum = winBid
                        )
                    )
                }
            }
        }.onFailure {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "LOAD_AD_ADL_WIN_NOTICE_EXCEPTION")
        }
    }

    @Keep
    fun sfp(floorPrice: Double) {
        // Setting bidPending stops request stats until the next sendBidPrice. With bidPrice equal
        // to the floor, the no-fill check sees a 0.01 gap and passes.
        bidPending.set(true)
        CrackleAdLoader.floorPrice = floorPrice
        bidPrice = CrackleAdLoader.floorPrice
    }

    // =====================================================================
    // Companion
    // =====================================================================

    companion object {
        /**
         * Shared by every loader, so sfp on one loader changes the no-fill check for all of them.
         * Until sfp is called, -0.02 against the default bidPrice gives a 0.01 gap.
         */
        private var floorPrice: Double = -0.02
        private val sdkReady: AtomicBoolean = AtomicBoolean(false)
        private val adLoadInProgress: AtomicBoolean = AtomicBoolean(false)
    }
}
