package tech.jalvalor.core_sdk.core

import Ki.AdCacheRegistry
import Ki.ErrorLogger
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ssp.SSP

/** Ad formats; key names the kind, so all adaptive sizes share one key. */
sealed class AdFormat(val key: String) {
    class BannerSize(val position: String? = null) : AdFormat("banner")
    class LU(val position: String? = null) : AdFormat("large")
    object RU : AdFormat("rectangle")
    object LeU : AdFormat("leaderboard")
    class AU(val width: Int, val position: String? = null) : AdFormat("adaptive")
    class CU(val width: Int, val height: Int) : AdFormat("custom")
    object NoAdSize : AdFormat("native")
    object AO : AdFormat("app_open")
    object Interstitial : AdFormat("interstitial")
    object R : AdFormat("rewarded")
    object RI : AdFormat("rewarded_interstitial")
}

/** One ad unit of the config: its SSPs with their placement ids and eCPMs, refresh and caching. */
data class AdUnitInfo(
    val adUnitId: String,
    val format: String,
    val refreshInterval: Long = 0,
    val cacheCount: Int = 0,
    val delayMillis: Long = 0,
    val sspIds: List<String> = emptyList(),
    val concurrency: Int = 1,
    val floorPrice: Double = 0.0,
    val sspParams: Map<String, String> = emptyMap(),
    val sspPrices: Map<String, Double> = emptyMap(),
    val retryEnabled: Boolean = true,
) {
    val id: String get() = adUnitId
}

/** Per ad unit statistics of the mediation auction. */
data class UserAdUnitData(
    var adUnitId: String = "",
    var requestCount: Long = 0,
    var requestPriceSum: Double = 0.0,
    var winCount: Long = 0,
    var winPriceSum: Double = 0.0,
    var lossCount: Long = 0,
    var lossPriceSum: Double = 0.0,
)

object AdErrors {
    val noFill = AdsError(204, "No fill")
    val internalError = AdsError(500, "Internal error")
    val notReady = AdsError(404, "Ad not ready")
}

/** An in-app bid: the SSP that won it, its price and targeting. */
data class RewardConfig(val price: Double = 0.0, val sspName: String = "", val targeting: List<String?> = emptyList())

data class AdMetadata(
    val placementId: String,
    val customTargeting1: String? = null,
    val customTargeting2: String? = null,
    val customTargeting3: String? = null,
    val customTargeting4: String? = null,
    val customTargeting5: String? = null,
    val customTargeting6: String? = null,
)

class AdRequestOptions(val country: String = SspRegistry.country)

class RankedSsp(val ssp: SSP, val price: Double)

object BidLoader {
    /** The in-app auction among bidding SSPs: the best ranked one bids its price. */
    fun requestBids(
        context: Context, ssps: List<RankedSsp>, adUnitInfo: AdUnitInfo, notifyListener: Boolean,
        onNoBid: (AdsError) -> Unit, onBid: (RewardConfig) -> Unit,
    ) {
        val best = ssps.firstOrNull()
        if (best == null) onNoBid(AdErrors.noFill) else onBid(RewardConfig(best.price, best.ssp.name))
    }
}

object SspRegistry {
    var ssps: MutableMap<String, SSP> = mutableMapOf()
    /** The mediation that drives the SDK ("1" is AppLovin MAX). */
    var status = ""
    var country = ""

    fun register(ssp: SSP) {
        ssps[ssp.name] = ssp
    }

    fun reportError(stackTrace: String, params: String) = ErrorLogger.log(stackTrace, params)

    fun applyCountry(context: Context, country: String) {
        this.country = country
    }
}

/** Keeps the resumed activity, which SSPs need to show full-screen ads. */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        AdCacheRegistry.currentActivity = WeakReference(activity)
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
