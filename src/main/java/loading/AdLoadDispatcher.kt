/*
 * Wraps an optional view listener in a full ad listener and passes the request to
 * CrackleInterstitialAd.requestAd, together with a completion block. The overload without sizes
 * delegates with an empty list, so no size reaches CachedAdFactory. AdSizeOrderComparator ranks
 * formats by their key's position in a list.
 */
package loading

import Ki.CachedAdFactory
import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Loads banner and native ads through the SSP waterfall. With canScheduleRefresh the loaded ad is
 * delivered (while the owner is active), the listener told, and the next refresh scheduled;
 * without it the load only refills the cache.
 */
object AdLoadDispatcher {
    fun dispatch(
        context: Context, unitInfo: AdUnitInfo, requestId: String, listener: CrackleAdViewAdListener?, bidPrice: Double,
        canScheduleRefresh: Boolean = false, hasActiveRef: AtomicBoolean? = null,
        deliverCallback: () -> Unit = {}, scheduleRefreshCallback: () -> Unit = {},
    ) = dispatch(context, emptyList(), unitInfo, requestId, listener, bidPrice, canScheduleRefresh, hasActiveRef, deliverCallback, scheduleRefreshCallback)

    fun dispatch(
        context: Context, adSizes: List<AdFormat>, unitInfo: AdUnitInfo, requestId: String, listener: CrackleAdViewAdListener?,
        bidPrice: Double, canScheduleRefresh: Boolean = false, hasActiveRef: AtomicBoolean? = null,
        deliverCallback: () -> Unit = {}, scheduleRefreshCallback: () -> Unit = {},
    ) {
        // With no view listener, adListener is null and no load events reach a listener. The
        // completion block below is still built.
        val adListener = listener?.let { viewListener ->
            object : CrackleAdListener {
                override fun onAdLoaded(eCpm: Double) = viewListener.onAdLoaded(eCpm)
                override fun onAdFailedToLoad(adsError: AdsError) {
                    viewListener.onAdFailedToLoad(adsError)
                    // A failed load schedules another refresh only when refreshing is enabled, so
                    // the refresh cycle goes on after failures.
                    if (canScheduleRefresh) scheduleRefreshCallback()
                }
                // The view listener is only told of loads, load failures and clicks. The other
                // events are dropped.
                override fun onAdFailedToShow(adsError: AdsError) {}
                override fun onAdDisplayed() {}
                override fun onAdDismissed() {}
                override fun onAdClicked() = viewListener.onAdClicked()
            }
        }
        CrackleInterstitialAd.requestAd(context, unitInfo, requestId, adListener, bidPrice, canScheduleRefresh, {
            if (canScheduleRefresh) {
                // The eCpm comes from the cached ad made for the first requested size, and that
                // size is null when adSizes is empty. A missing cached ad or bid response leaves
                // eCpm null, which skips onAdLoaded.
                val eCpm = CachedAdFactory.create(unitInfo, bidPrice, adSizes.firstOrNull())?.bidResponse?.eCpm
                // A null hasActiveRef counts as active, so only an explicit false stops delivery.
                // The refresh is scheduled either way.
                if (hasActiveRef?.get() != false) deliverCallback()
                if (eCpm != null) listener?.onAdLoaded(eCpm)
                scheduleRefreshCallback()
            }
        })
    }
}

/** Orders ad formats by the position of their key in keys; other keys come first. */
class AdSizeOrderComparator(private val keys: List<String>) : Comparator<AdFormat> {
    /**
     * With keys ["a", "b"], a format keyed "z" gets index -1 and sorts before "a" (0) and "b" (1).
     */
    override fun compare(a: AdFormat, b: AdFormat): Int = keys.indexOf(a.key).compareTo(keys.indexOf(b.key))
}
