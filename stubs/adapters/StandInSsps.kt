/*
 * Stand-ins for the ad networks behind the SSPs "3", "5", "6" and "10" (their SDKs are not served):
 * each starts with its part of the app key, loads an ad of the requested ad unit's format at the
 * price the config gives it, and shows it as a plain view or a full-screen dialog.
 */
package adapters

import Ki.AdCacheRegistry
import Ki.CachedAd
import Ki.ErrorLogger
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.SspLoadRequest
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdRequestOptions
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/** A network's loaded ad: its placement, its price and whom it tells of clicks. */
class StandInAd(val placementId: String, val eCpm: Double, val listener: CrackleAdListener?)

abstract class StandInSsp(override val name: String, private val color: Int) : SSP {
    private var key = ""
    private val webViews = mutableListOf<WebView>()

    override fun init(context: Context, key: String, options: AdRequestOptions, onInitialized: () -> Unit) {
        this.key = key
        if (key.isEmpty()) ErrorLogger.log("no key for SSP $name", "SSP_INIT_EXCEPTION")
        else AdCacheRegistry.handler.post(onInitialized)
    }

    override fun isCachingSupported() = true
    override fun isDefaultAdUnitExists() = AdCacheRegistry.config.adUnits.any { name in it.sspIds }
    override fun isInterstitialSupported() = true
    override fun isBidSupported() = false

    override fun registerWebView(view: WebView) {
        webViews.add(view)
    }

    override fun loadInterstitialAd(
        context: Context, adUnitCode: String, request: SspLoadRequest, logImpression: () -> Unit,
        logRevenue: (Double) -> Unit, sspPrice: Double, targeting: List<String?>, sdkSettings: Map<String, String>,
        sspConfig: Map<String, String>, extras: Map<String, String>, sspParams: Map<String, String>, adUnitId: String,
    ) {
        AdCacheRegistry.handler.post {
            val ad = StandInAd(adUnitCode, sspPrice, request.adListener)
            val loaded: Any = when (request.nti.format) {
                "native" -> CrackleNativeAd(
                    ad, name, headline = "SSP $name ad", body = "Placement $adUnitCode", callToAction = "Open",
                    advertiser = "SSP $name", media = View(context).apply { setBackgroundColor(color) },
                )
                "banner", "large", "rectangle", "leaderboard", "adaptive", "custom" -> listOf(adView(context, ad))
                else -> ad
            }
            AdCacheRegistry.addLoadedAd(
                CachedAd(loaded, name, CrackleAd(sspPrice, 0, 0), request.adRequestId, request.nti, request.metadata, "$name:$adUnitCode"),
            )
            request.onSSPAdLoaded()
        }
    }

    private fun adView(context: Context, ad: StandInAd): ViewGroup = FrameLayout(context).apply {
        addView(TextView(context).apply {
            text = "SSP $name ad"
            setTextColor(Color.WHITE)
            setBackgroundColor(color)
        })
        setOnClickListener { ad.listener?.onAdClicked() }
    }

    /** Shows the ad full screen to the show's listener; closing it ends the ad, and a rewarded one rewards first. */
    private fun showFullScreen(
        activity: Activity, ad: Any, request: SspLoadRequest, logImpression: () -> Unit, logRevenue: (Double) -> Unit,
        reward: CrackleUserRewardListener?,
    ) {
        val standInAd = StandInAd((ad as StandInAd).placementId, ad.eCpm, request.adListener)
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(adView(activity, standInAd).apply {
            addView(Button(activity).apply {
                text = "Close"
                setOnClickListener { dialog.dismiss() }
            })
        })
        dialog.setOnDismissListener {
            reward?.onUserRewarded(CrackleReward())
            standInAd.listener?.onAdDismissed()
        }
        dialog.show()
        standInAd.listener?.onAdDisplayed()
        logImpression()
        logRevenue(standInAd.eCpm)
    }

    override fun showInterstitialAd(activity: Activity, ad: Any, request: SspLoadRequest, logImpression: () -> Unit, logRevenue: (Double) -> Unit) =
        showFullScreen(activity, ad, request, logImpression, logRevenue, null)

    override fun showAppOpenAd(activity: Activity, ad: Any, request: SspLoadRequest, logImpression: () -> Unit, logRevenue: (Double) -> Unit) =
        showFullScreen(activity, ad, request, logImpression, logRevenue, null)

    override fun showRewardedAd(
        activity: Activity, rewardedAd: Any, params: SspLoadRequest, callback: CrackleUserRewardListener,
        logImpressionEvent: () -> Unit, logPriceEvent: (Double) -> Unit,
    ) = showFullScreen(activity, rewardedAd, params, logImpressionEvent, logPriceEvent, callback)

    override fun showRewardedInterstitialAd(
        activity: Activity, rewardedInterstitialAd: Any, params: SspLoadRequest, callback: CrackleUserRewardListener,
        logImpressionEvent: () -> Unit, logPriceEvent: (Double) -> Unit,
    ) = showFullScreen(activity, rewardedInterstitialAd, params, logImpressionEvent, logPriceEvent, callback)

    override fun showNativeAd(context: Context, ad: CrackleNativeAd, binder: CrackleNativeAdViewBinder): View {
        val view = LayoutInflater.from(context).inflate(binder.layoutId, null)
        view.findViewById<TextView>(binder.headlineId)?.text = ad.headline
        view.findViewById<TextView>(binder.bodyId)?.text = ad.body
        view.findViewById<TextView>(binder.callToActionId)?.text = ad.callToAction
        view.setOnClickListener { (ad.ad as StandInAd).listener?.onAdClicked() }
        return view
    }

    override fun showMaxNativeAd(
        context: Context, ad: CrackleNativeAd, mainView: View?, container: ViewGroup, mediaView: View?, clickableViews: List<View>,
    ): View {
        clickableViews.forEach { view -> view.setOnClickListener { (ad.ad as StandInAd).listener?.onAdClicked() } }
        return FrameLayout(context).apply { addView(mainView ?: TextView(context).apply { text = ad.headline }) }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
        ad.media?.setOnClickListener(null)
    }

    override fun destroyBannerAd(adView: Any) {
        (adView as? View)?.setOnClickListener(null)
    }
}

object SspThree : StandInSsp("3", Color.rgb(0x1E, 0x6F, 0xD9))
object SspFive : StandInSsp("5", Color.rgb(0x2E, 0x9E, 0x4F))
object SspSix : StandInSsp("6", Color.rgb(0xC2, 0x5B, 0x12))
object SspTen : StandInSsp("10", Color.rgb(0x8A, 0x3F, 0xB8))
