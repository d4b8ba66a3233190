package Ki

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import requests.ApiRequest
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.RankedSsp
import tech.jalvalor.core_sdk.core.RewardConfig
import tech.jalvalor.core_sdk.core.SspRegistry
import tech.jalvalor.core_sdk.core.UserAdUnitData
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/** The SDK's config, as its back end sends it from /config. */
class SdkConfig(
    val initializedSspNames: List<String> = emptyList(),
    val userCacheLimit: Long = 0,
    val adUnits: List<AdUnitInfo> = emptyList(),
    val crackleKey: String = "",
    val maxReloads: Int = 0,
    val debugEnabled: Boolean = false,
    val retryDelayMillis: Long = 1000,
) {
    companion object {
        fun parse(json: String): SdkConfig {
            val o = JSONObject(json)
            val units = o.optJSONArray("adUnits")
            return SdkConfig(
                strings(o, "ssps"), o.optLong("userCacheLimit"),
                (0 until (units?.length() ?: 0)).map { i ->
                    val u = units!!.getJSONObject(i)
                    val params = u.optJSONObject("sspParams") ?: JSONObject()
                    val prices = u.optJSONObject("sspPrices") ?: JSONObject()
                    AdUnitInfo(
                        u.getString("id"), u.getString("format"), u.optLong("refreshInterval"), u.optInt("cacheCount"),
                        u.optLong("delayMillis"), strings(u, "ssps"), u.optInt("concurrency", 1), u.optDouble("floorPrice", 0.0),
                        params.keys().asSequence().associateWith { params.getString(it) },
                        prices.keys().asSequence().associateWith { prices.getDouble(it) }, u.optBoolean("retry", true),
                    )
                },
                o.optString("crackleKey"), o.optInt("maxReloads"), o.optBoolean("debug"), o.optLong("retryDelayMillis", 1000),
            )
        }

        private fun strings(o: JSONObject, name: String): List<String> =
            o.optJSONArray(name)?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
    }
}

class UserData {
    val units: MutableList<UserAdUnitData> = Collections.synchronizedList(mutableListOf())
}

/** An ad an SSP has loaded, waiting in the shared cache. */
data class CachedAd(
    val ad: Any,
    val sspName: String,
    val bidResponse: CrackleAd,
    val adRequestId: String,
    val adUnitInfo: AdUnitInfo,
    val metadata: AdMetadata? = null,
    val trackingId: String? = null,
)

/** The SDK's shared state: config, ready SSPs, the ad cache and the auction statistics. */
object AdCacheRegistry {
    /** The back end's base URL; the system property crackle.server points it elsewhere. */
    val serverUrl: String get() = System.getProperty("crackle.server", "")
    val sspMap: MutableMap<String, SSP> = LinkedHashMap()
    val cacheAd: MutableList<CachedAd> = ArrayList()
    val handler = Handler(Looper.getMainLooper())
    val packageName = AtomicReference("")
    var config = SdkConfig()
    val userData = UserData()
    var reloadUrl = ""
    var currentActivity: WeakReference<Activity>? = null
    private val sender = Executors.newSingleThreadExecutor()

    /** The value of one SSP's parameter in the app key, e.g. "s3=" in "s3=a&s5=b" gives "a". */
    fun keyParam(crackleKey: String, param: String): String =
        crackleKey.split('&').firstOrNull { it.startsWith(param) }?.removePrefix(param).orEmpty()

    /** The configured ad unit with this id, else the format's default unit, else one over every SSP. */
    fun adUnitInfoFor(format: AdFormat, adUnitId: String?): AdUnitInfo =
        config.adUnits.firstOrNull { it.adUnitId == adUnitId }
            ?: config.adUnits.firstOrNull { adUnitId.isNullOrEmpty() && it.format == format.key }
            ?: AdUnitInfo(
                adUnitId.orEmpty(), format.key, sspIds = config.initializedSspNames,
                sspParams = config.initializedSspNames.associateWith { adUnitId.orEmpty() },
            )

    fun shouldRefill(adUnitInfo: AdUnitInfo): Boolean = adUnitInfo.cacheCount > 0

    fun sdkSettings(): Map<String, String> =
        mapOf("country" to SspRegistry.country, "package" to packageName.get(), "mediation" to SspRegistry.status)

    fun buildExtras(context: Context, sspName: String, placementId: String, bidPrice: Double, sspNames: String) =
        mapOf("ssp" to sspName, "placement" to placementId, "bid" to bidPrice.toString(), "waterfall" to sspNames)

    fun isRetryEnabled(adUnitInfo: AdUnitInfo): Boolean = adUnitInfo.retryEnabled

    fun retryDelay(retry: Int): Long = config.retryDelayMillis * retry

    /** Called by an SSP when its ad has loaded: the ad joins the cache and the SSP may be asked again. */
    fun addLoadedAd(ad: CachedAd) {
        synchronized(cacheAd) { cacheAd.add(ad) }
        SspRequestTracker.release(ad.sspName, ad.adUnitInfo)
    }

    /** Sends one record to the back end, off the calling thread; without a back end it is only logged. */
    fun post(path: String, params: Map<String, Any?>) {
        Log.d("Crackle", "$path $params")
        val url = serverUrl.ifEmpty { return }
        sender.execute { ApiRequest("$url$path", "POST", null, null, JSONObject(params).toString()) }
    }
}

object ErrorLogger {
    fun log(description: String, networkName: String) {
        Log.w("Crackle", "$networkName: $description")
        AdCacheRegistry.post("/error", mapOf("tag" to networkName, "description" to description))
    }
}

object AdEventLogger {
    val sessionStartMillis = AtomicLong(0)
    val lastEventTime = AtomicLong(0)

    private fun send(event: String, params: Map<String, Any?>) {
        lastEventTime.set(System.currentTimeMillis())
        AdCacheRegistry.post("/event", params + mapOf("event" to event, "session" to sessionStartMillis.get()))
    }

    /** A load request from the app, with the unit's auction statistics so far. */
    fun logRequest(networkName: String) {
        val stats = AdCacheRegistry.userData.units.firstOrNull { it.adUnitId == networkName }
        send("request", mapOf("unit" to networkName, "stats" to stats?.toString()))
    }

    fun logImpression(networkName: String, eventMetadata: AdMetadata?, adRequestId: String) =
        send("impression", mapOf("unit" to networkName, "placement" to eventMetadata?.placementId, "request" to adRequestId))

    fun logRevenue(networkName: String, cpm: Double, adRequestId: String) =
        send("revenue", mapOf("unit" to networkName, "cpm" to cpm, "request" to adRequestId))

    fun logLoadStart(networkName: String) = send("load", mapOf("unit" to networkName))

    fun logSspRequest(networkName: String, sspName: String, notifyListener: Boolean) =
        send("ssp_request", mapOf("unit" to networkName, "ssp" to sspName, "notify" to notifyListener))
}

/** Best cached ad for a unit (or, failing that, for the fallback format) at or above the bid. */
object CachedAdFactory {
    fun create(adUnitInfo: AdUnitInfo, bidPrice: Double, fallbackSize: AdFormat? = null): CachedAd? =
        synchronized(AdCacheRegistry.cacheAd) {
            AdCacheRegistry.cacheAd
                .filter { it.adUnitInfo.adUnitId == adUnitInfo.adUnitId || it.adUnitInfo.format == fallbackSize?.key }
                .filter { it.bidResponse.eCpm >= bidPrice }
                .maxByOrNull { it.bidResponse.eCpm }
        }
}

/** Request ids whose ad was already delivered. */
object RequestIdChecker {
    private val delivered = Collections.synchronizedSet(HashSet<String>())

    fun isRepeated(adRequestId: String): Boolean = !delivered.add(adRequestId)
}

object AdImpressionTracker {
    fun track(trackingId: String?) {
        if (trackingId != null) AdCacheRegistry.post("/event", mapOf("event" to "tracking", "id" to trackingId))
    }
}

/** Loaders and views that were destroyed, so their refresh stops. */
object AdViewUtils {
    private val released = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    fun isStopped(owner: Any): Boolean = released.contains(owner)

    fun beginLoad(owner: Any) {
        released.remove(owner)
    }

    fun release(owner: Any) {
        released.add(owner)
    }
}

object BidPriceCalculator {
    /** The price a won ad pays: the bid as sent (stored 0.01 above), at most the ad's eCPM. */
    fun calculate(cachedAd: CachedAd, bidPrice: Double): Double =
        minOf(cachedAd.bidResponse.eCpm, bidPrice - 0.01).coerceAtLeast(0.0)

    /** The unit's SSPs with their eCPM, best first, leaving out those below the bid or the in-app bid. */
    fun rankSsps(
        ssps: MutableList<SSP>, adUnitInfo: AdUnitInfo, adRequestId: String, crackleInAppBid: RewardConfig, bidPrice: Double,
    ): List<RankedSsp> =
        ssps.map { RankedSsp(it, AdUnitFilter.price(adUnitInfo, it.name)) }
            .filter { it.price >= maxOf(bidPrice, crackleInAppBid.price) }
            .sortedByDescending { it.price }
}

object AdUnitFilter {
    fun price(adUnitInfo: AdUnitInfo, sspName: String): Double = adUnitInfo.sspPrices[sspName] ?: adUnitInfo.floorPrice

    fun isSspEligible(adUnitInfo: AdUnitInfo, sspName: String, price: Double): Boolean = price(adUnitInfo, sspName) >= price

    fun placementId(sspName: String, adUnitInfo: AdUnitInfo): String = adUnitInfo.sspParams[sspName].orEmpty()

    fun sspConfig(sspName: String, adUnitInfo: AdUnitInfo): Map<String, String> =
        mapOf("placement" to placementId(sspName, adUnitInfo), "price" to price(adUnitInfo, sspName).toString())

    /** The "13" fallback placement, when the unit has one that reaches the price. */
    fun fallbackMetadata(adUnitInfo: AdUnitInfo, price: Double): AdMetadata? =
        adUnitInfo.sspParams["13"]?.takeIf { isSspEligible(adUnitInfo, "13", price) }?.let { AdMetadata(it) }

    /** Pre-caches one ad of the unit, without a listener. */
    fun cacheAdUnit(adUnitInfo: AdUnitInfo, context: Context) {
        tech.jalvalor.core_sdk.ads.CrackleInterstitialAd.requestAd(context, adUnitInfo)
    }
}

/** Runs a load that a caller waits for; a silent one (pre-cache, retry) only while none such is starting. */
object AdLoadGate {
    fun enqueue(
        adUnitInfo: AdUnitInfo, pending: Runnable?, listener: CrackleAdListener?, notifyListener: Boolean,
        loadInProgress: AtomicBoolean, silentRun: () -> Unit, run: () -> Unit,
    ) {
        if (notifyListener) {
            loadInProgress.set(true)
            try { run() } finally { loadInProgress.set(false) }
        } else if (!loadInProgress.get()) {
            silentRun()
        }
        pending?.run()
    }
}

object InAppBidUtils {
    fun hasBid(bid: RewardConfig): Boolean = bid.sspName.isNotEmpty() && bid.price > 0

    fun forSsp(bid: RewardConfig, sspName: String): RewardConfig = if (bid.sspName == sspName) bid else RewardConfig()
}

/** Slots of a parallel waterfall round that found no placement, per request. */
object RetryTracker {
    private val counts = HashMap<String, Int>()

    @Synchronized fun increment(adRequestId: String) { counts[adRequestId] = count(adRequestId) + 1 }

    @Synchronized fun count(adRequestId: String): Int = counts[adRequestId] ?: 0

    @Synchronized fun clear(adRequestId: String) { counts.remove(adRequestId) }
}

/** SSPs with a load out for a unit, not asked again until their ad is in. */
object SspRequestTracker {
    private val pending = Collections.synchronizedSet(HashSet<String>())

    fun isBlocked(sspName: String, adUnitInfo: AdUnitInfo): Boolean = pending.contains("$sspName/${adUnitInfo.adUnitId}")

    fun markRequested(sspName: String, adUnitInfo: AdUnitInfo) { pending.add("$sspName/${adUnitInfo.adUnitId}") }

    fun release(sspName: String, adUnitInfo: AdUnitInfo) { pending.remove("$sspName/${adUnitInfo.adUnitId}") }
}

/** With debug on, labels an ad view with the SSP that filled it. */
object AdDebugOverlay {
    fun attach(view: View, context: Context, sspName: String) {
        (view as? ViewGroup)?.addView(TextView(context).apply {
            text = "SSP $sspName"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        })
    }
}

/**
 * Serves full-screen ads from the cache: a hit is delivered, a first miss starts the fetch with
 * onFailure, and a miss after that fetch reports no fill through onError.
 */
object AdLoader {
    private val fetched = Collections.synchronizedSet(HashSet<String>())

    fun load(
        adUnit: AdUnitInfo, floorPrice: Double, adRequestId: String, crackleAdListener: CrackleAdListener?,
        onFailure: (String) -> Unit, onError: (AdsError) -> Unit, onLoaded: (CachedAd) -> Unit, awaitingBid: AtomicBoolean,
    ) {
        try {
            // A sent bid is stored 0.01 above itself; the ad has to reach the bid.
            val cachedAd = synchronized(AdCacheRegistry.cacheAd) {
                CachedAdFactory.create(adUnit, if (awaitingBid.get()) floorPrice else floorPrice - 0.01)
                    ?.also { AdCacheRegistry.cacheAd.remove(it) }
            }
            if (cachedAd != null) {
                onLoaded(cachedAd)
                crackleAdListener?.onAdLoaded(cachedAd.bidResponse.eCpm)
            } else if (fetched.add(adRequestId)) {
                onFailure(adRequestId)
            } else {
                onError(AdErrors.noFill)
                crackleAdListener?.onAdFailedToLoad(AdErrors.noFill)
            }
        } catch (t: Throwable) {
            ErrorLogger.log(t.stackTraceToString().lineSequence().take(10).joinToString("\n"), "AD_LOADER_EXCEPTION")
            onError(AdErrors.internalError)
        }
    }

    fun isReady(cachedAd: CachedAd?, adUnit: AdUnitInfo, bidPrice: Double): Boolean =
        cachedAd != null && synchronized(AdCacheRegistry.sspMap) { AdCacheRegistry.sspMap.containsKey(cachedAd.sspName) }

    fun show(
        activity: Activity, cachedAd: CachedAd?, adUnit: AdUnitInfo, bidPrice: Double, crackleAdListener: CrackleAdListener?,
        onShowFailed: (AdsError) -> Unit, showCachedAd: (SSP, CachedAd) -> Unit,
    ) {
        val ssp = cachedAd?.let { synchronized(AdCacheRegistry.sspMap) { AdCacheRegistry.sspMap[it.sspName] } }
        val error = try {
            if (ssp == null) AdErrors.notReady else null.also { showCachedAd(ssp, cachedAd) }
        } catch (t: Throwable) {
            ErrorLogger.log(t.stackTraceToString().lineSequence().take(10).joinToString("\n"), "AD_SHOW_EXCEPTION")
            AdErrors.internalError
        } ?: return
        crackleAdListener?.onAdFailedToShow(error)
        onShowFailed(error)
    }
}
