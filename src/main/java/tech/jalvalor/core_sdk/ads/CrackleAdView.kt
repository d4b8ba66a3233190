/*
 * Hosts a banner ad inside a FrameLayout and drives its load, refresh and bid reporting. The host
 * first calls setAdSizes, setAdUnit and optionally setListener, and may set a floor with sfp and a
 * bid with sendBidPrice. loadAd then resolves the ad unit for the first format and hands it to
 * loadAdUnit. loadAdUnit either shows an ad from CachedAdFactory on the main thread or asks
 * AdLoadDispatcher to load one and call back. Refresh runnables go on the shared AdCacheRegistry
 * handler. Win, loss and request figures are added to per-unit entries in
 * AdCacheRegistry.userData.
 */
package tech.jalvalor.core_sdk.ads

import common.ErrorStrings
import util.StackTraces

import loading.AdLoadDispatcher
import loading.AdSizeOrderComparator

import Ki.AdCacheRegistry
import Ki.AdDebugOverlay
import Ki.AdEventLogger
import Ki.AdImpressionTracker
import Ki.AdViewUtils
import Ki.BidPriceCalculator
import Ki.CachedAd
import Ki.CachedAdFactory
import Ki.ErrorLogger
import Ki.RequestIdChecker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.UserAdUnitData
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class CrackleAdView : FrameLayout {
    companion object {
        private val adViewLoader = AdLoadDispatcher
        private val initialized = AtomicBoolean(false)
        /**
         * Lives in the companion, so sfp on any view changes this value for every CrackleAdView;
         * loadAd compares it with the view's own bidPrice to report no fill.
         */
        private var noFillBidPrice: Double = -0.02
    }

    private var listener: CrackleAdViewAdListener? = null
    private var refreshRunnable: Runnable? = null
    /**
     * Holds the floor after sfp, or the sent bid plus 0.01 after sendBidPrice; it is passed to the
     * factory and dispatcher as the price.
     */
    private var bidPrice: Double = 0.0
    internal var ad: CachedAd? = null
    internal val adFormats: ArrayList<AdFormat> = arrayListOf()
    internal var adUnitId: String = ""
    /**
     * Passed to the dispatcher as hasActiveRef; nothing in this class changes it.
     */
    private val retryEnabled = AtomicBoolean(true)
    /**
     * True until sendBidPrice; while true, loadAd records no request statistics.
     */
    private val awaitingBid = AtomicBoolean(true)

    @Keep
    constructor(context: Context) : super(context) {
        // Every constructor starts SDK initialization, so a view inflated from XML or built in
        // code gets the same setup.
        initSdk()
    }

    @Keep
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSdk()
    }

    @Keep
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initSdk()
    }

    fun loadAdUnit(adRequestId: String, adUnitInfo: AdUnitInfo) {
        try {
            val cachedAd = CachedAdFactory.create(adUnitInfo, bidPrice, AdFormat.BannerSize())
            if (cachedAd != null) {
                // Checked only once an ad exists; a repeated id returns before the current ad is
                // replaced.
                if (RequestIdChecker.isRepeated(adRequestId)) return
                destroyCurrentAd()
                ad = cachedAd
                // Taken out of the shared cache while this view shows it; sendLossNotice puts it
                // back.
                synchronized(AdCacheRegistry.cacheAd) { AdCacheRegistry.cacheAd.remove(cachedAd) }
                if (adFormats.isNotEmpty()) {
                    AdImpressionTracker.track(cachedAd.trackingId)
                }
                // View changes must run on the main thread, while loadAdUnit may be reached from a
                // dispatcher callback.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    addAdView(cachedAd)
                }
                if (AdCacheRegistry.shouldRefill(adUnitInfo)) {
                    adViewLoader.dispatch(
                        context,
                        adFormats,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        bidPrice
                    )
                }
                // Each successful show rearms the refresh timer.
                scheduleRefresh()
            } else {
                // With no ad ready, the dispatcher loads one and calls back into loadAdUnit with
                // the same request id, or into scheduleRefresh.
                adViewLoader.dispatch(
                    context,
                    adFormats,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    bidPrice,
                    canScheduleRefresh = true,
                    hasActiveRef = retryEnabled,
                    deliverCallback = { loadAdUnit(adRequestId, adUnitInfo) },
                    scheduleRefreshCallback = { scheduleRefresh() }
                )
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10)
                    .joinToString(separator = "\n"),
                "LOAD_AD_VIEW_EXCEPTION"
            )
        }
    }

    fun initSdk() {
        CrackleSdk.initialize(context) {}
    }

    fun destroyCurrentAd() {
        try {
            val cachedAd = ad
            if (cachedAd != null) {
                // The SSP is found by the ad's sspName under the map's lock; if none is
                // registered, the SSP destroy step is skipped, but the views are still removed.
                val ssp = synchronized(AdCacheRegistry.sspMap) {
                    AdCacheRegistry.sspMap[cachedAd.sspName]
                }
                // Takes the last element of the ad's list as the banner to destroy; addAdView
                // shows the first, and with a one-element list these are the same.
                val adView = (cachedAd.ad as? List<*>)?.lastOrNull()
                if (adView != null) {
                    ssp?.destroyBannerAd(adView)
                    ProcessLifecycleOwner.get().lifecycleScope
                        .launch(Dispatchers.Main) {
                            removeAllViews()
                        }
                }
                // Cleared even when there was no view, so a later sendWinNotice or sendLossNotice
                // sees no ad.
                ad = null
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10)
                    .joinToString(separator = "\n"),
                "DESTROY_AD_VIEW_EXCEPTION"
            )
        }
    }

    fun addAdView(cacheAd: CachedAd) {
        try {
            removeAllViews()
            val adView = (cacheAd.ad as? List<*>)?.firstOrNull()
            val layout = if (adView is ViewGroup) {
                (adView.parent as? ViewGroup)?.removeView(adView)
                if (AdCacheRegistry.config.debugEnabled) {
                    // The debug overlay is skipped for these three SSP names.
                    val debugSspName = cacheAd.sspName.takeIf { it !in listOf("3", "14", "10") }
                    if (debugSspName != null)
                        AdDebugOverlay.attach(this, context, debugSspName)
                }
                // The ad view is centred in this container, whatever layout holds the container.
                val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                params.gravity = Gravity.CENTER
                adView.layoutParams = params
                adView
            } else {
                // Any ad whose first element is not a ViewGroup leaves an empty FrameLayout in the
                // container.
                FrameLayout(context)
            }
            addView(layout)
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10)
                    .joinToString(separator = "\n"),
                "ADD_AD_VIEW_EXCEPTION"
            )
        }
    }

    fun cancelRefresh() {
        // Removes the pending runnable from the shared handler; the field is kept, so a second
        // call is harmless.
        refreshRunnable?.let { AdCacheRegistry.handler.removeCallbacks(it) }
    }

    @Keep
    fun destroy() {
        // Refresh is cancelled first, so no queued loadAd runs on a view being torn down.
        cancelRefresh()
        AdViewUtils.release(this)
        destroyCurrentAd()
    }

    fun scheduleRefresh() {
        try {
            if (adFormats.isEmpty()) return
            if (AdViewUtils.isStopped(this)) return
            // The first format after sorting in setAdSizes decides which ad unit is refreshed.
            val adUnitInfo = AdCacheRegistry.adUnitInfoFor(adFormats[0], adUnitId)
            // An interval of 0 turns refresh off; otherwise it is in seconds, so 30 posts loadAd
            // after 30000 ms.
            if (adUnitInfo.refreshInterval != 0L) {
                // Cancelling before posting keeps at most one pending refresh per view.
                cancelRefresh()
                val delayMillis = adUnitInfo.refreshInterval * 1000L
                val runnable = Runnable { loadAd() }
                refreshRunnable = runnable
                AdCacheRegistry.handler.postDelayed(runnable, delayMillis)
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10)
                    .joinToString(separator = "\n"),
                "AD_VIEW_REFRESH_AD_EXCEPTION"
            )
        }
    }

    @Keep
    fun loadAd() {
        // setAdSizes must be called before loading.
        if (adFormats.isEmpty()) throw IllegalArgumentException(resources.getString(ErrorStrings.emptyAdFormats))
        // True when the sent bid equals the floor: after sfp(0.5) and sendBidPrice(0.5), bidPrice
        // is 0.51, and 0.51 − 0.01 equals 0.5, so no fill is reported without loading. With no bid
        // sent, 0.5 − 0.01 differs from 0.5 and the load goes on.
        if (Math.abs(noFillBidPrice - (bidPrice - 0.01)) < 1e-6) {
            listener?.onAdFailedToLoad(AdErrors.noFill)
            return
        }
        AdViewUtils.beginLoad(this)
        val adUnitInfo = AdCacheRegistry.adUnitInfoFor(adFormats[0], adUnitId)
        // awaitingBid is not reset here, so refreshes after one sendBidPrice also count as
        // requests at the same price.
        if (!awaitingBid.get()) {
            try {
                val adUnitData = AdCacheRegistry.userData.units.firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                if (adUnitData != null) {
                    // The 0.01 added by sendBidPrice is removed, so the stored sum uses the price
                    // the host sent.
                    adUnitData.requestCount++
                    adUnitData.requestPriceSum = bidPrice - 0.01 + adUnitData.requestPriceSum
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(
                            adUnitId = adUnitInfo.adUnitId,
                            requestCount = 1,
                            requestPriceSum = bidPrice - 0.01
                        )
                    )
                }
            } catch (e: Throwable) {
                ErrorLogger.log(
                    StackTraces.lines(e, 10)
                        .joinToString(separator = "\n"),
                    "LOAD_AD_BAN_MEDIATION_EXCEPTION"
                )
            }
        }
        // A random request id, so two views loading in the same millisecond are not taken for a
        // repeat.
        loadAdUnit(UUID.randomUUID().toString(), adUnitInfo)
        AdEventLogger.logRequest(adUnitInfo.adUnitId)
    }

    @Keep
    fun sendBidPrice(bidPrice: Double) {
        // Marks a bid as received, so later loadAd calls record requests until sfp sets this back.
        awaitingBid.set(false)
        // Adding 0.01 lets loadAd tell a bid equal to the floor apart from the floor alone, whose
        // bidPrice is not raised.
        this.bidPrice = bidPrice + 0.01
    }

    @Keep
    fun sendLossNotice(winBidPrice: Double) {
        // A zero winning price records no loss, but the ad is still returned to the cache below.
        if (winBidPrice != 0.0) {
            try {
                val adUnitInfo = AdCacheRegistry.adUnitInfoFor(adFormats[0], adUnitId)
                val adUnitData = AdCacheRegistry.userData.units.firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                if (adUnitData != null) {
                    adUnitData.lossCount++
                    adUnitData.lossPriceSum += winBidPrice
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(
                            adUnitId = adUnitInfo.adUnitId,
                            lossCount = 1,
                            lossPriceSum = winBidPrice
                        )
                    )
                }
            } catch (e: Throwable) {
                ErrorLogger.log(
                    StackTraces.lines(e, 10)
                        .joinToString(separator = "\n"),
                    "LOAD_AD_BAN_LOSS_NOTICE_EXCEPTION"
                )
                // If recording fails, the ad stays with this view and is not returned to the
                // cache.
                return
            }
        }
        try {
            // Returns this view's ad to the shared cache and drops it here; the banner is not
            // removed from the layout.
            ad?.let {
                synchronized(AdCacheRegistry.cacheAd) {
                    AdCacheRegistry.cacheAd.add(it)
                }
                ad = null
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10)
                    .joinToString(separator = "\n"),
                "LOAD_AD_BAN_LOSS_NOTICE_EXCEPTION"
            )
        }
    }

    @Keep
    fun sendWinNotice() {
        try {
            // With no current ad, nothing is recorded.
            ad?.let {
                // The recorded win price comes from BidPriceCalculator using the ad and this
                // view's bidPrice, which includes the added 0.01.
                val bidPrice = BidPriceCalculator.calculate(it, this.bidPrice)
                val adUnitInfo = AdCacheRegistry.adUnitInfoFor(adFormats[0], adUnitId)
                val adUnitData = AdCacheRegistry.userData.units.firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                if (adUnitData != null) {
                    adUnitData.winCount++
                    adUnitData.winPriceSum += bidPrice
                } else {
                    AdCacheRegistry.userData.units.add(
                        UserAdUnitData(
                            adUnitId = adUnitInfo.adUnitId,
                            winCount = 1,
                            winPriceSum = bidPrice
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                StackTraces.lines(e, 10)
                    .joinToString(separator = "\n"),
                "LOAD_AD_BAN_WIN_NOTICE_EXCEPTION"
            )
        }
    }

    @Keep
    fun setAdSizes(vararg adSizes: AdSize) {
        // Keys given to AdSizeOrderComparator to order the mapped formats.
        val orderMap = listOf(
            AdFormat.LeU.key,
            AdFormat.AU(0).key,
            AdFormat.CU(0, 0).key,
        )
        // Formats are appended, so calling setAdSizes twice keeps the earlier sizes as well.
        adFormats.addAll(
            adSizes
                .map {
                    when (it) {
                        AdSize.BANNER -> AdFormat.BannerSize()
                        is AdSize.BANNER.CollapsibleBanner -> AdFormat.BannerSize(it.position)
                        AdSize.LARGE -> AdFormat.LU()
                        is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LU(it.position)
                        AdSize.RECTANGLE -> AdFormat.RU
                        AdSize.LEADERBOARD -> AdFormat.LeU
                        is AdSize.ADAPTIVE -> AdFormat.AU(it.width)
                        is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat.AU(it.width, it.position)
                        is AdSize.CUSTOM -> when {
                            // Custom sizes matching standard ones map to the standard format:
                            // 320×100 becomes LU, 300×250 RU, while 468×60 stays CU(468, 60).
                            it.width == 320 && it.height == 50 -> AdFormat.BannerSize()
                            it.width == 320 && (it.height == 90 || it.height == 100) -> AdFormat.LU()
                            it.width == 300 && it.height == 250 -> AdFormat.RU
                            it.width == 728 && it.height == 90 -> AdFormat.LeU
                            else -> AdFormat.CU(it.width, it.height)
                        }
                    }
                }
                .sortedWith(AdSizeOrderComparator(orderMap))
        )
    }

    @Keep
    fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @Keep
    fun setListener(listener: CrackleAdViewAdListener) {
        this.listener = listener
    }

    @Keep
    fun sfp(floorPrice: Double) {
        // A new floor clears any earlier bid; until sendBidPrice, request stats are not recorded
        // and loadAd does not report no fill, since bidPrice − 0.01 differs from the floor.
        awaitingBid.set(true)
        noFillBidPrice = floorPrice
        bidPrice = floorPrice
    }
}
