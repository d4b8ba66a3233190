/*
 * Declares the contract each mediated ad network implements. It covers init with a key and
 * options, capability checks, loading, showing by format, and releasing native and banner ads. The
 * show methods take the cached ad typed as Any, so the interface puts no constraint on its type.
 * The same SspLoadRequest reaches both loading and showing, carrying its listeners and reward
 * config from one step to the other.
 */
package tech.jalvalor.core_sdk.ssp

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import tech.jalvalor.core_sdk.ads.SspLoadRequest
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdRequestOptions
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * One ad network the SDK mediates. loadInterstitialAd loads an ad of the request's ad unit format
 * and puts it in the shared cache, then calls request.onSSPAdLoaded; the show methods show it.
 */
interface SSP {
    /**
     * The key under which SspRegistry.register stores the network, so a second network with the
     * same name replaces the first.
     */
    val name: String

    /**
     * onInitialized signals completion. Unless the caller sets another, options carries the
     * country held by SspRegistry, since that is the default of AdRequestOptions.
     */
    fun init(context: Context, key: String, options: AdRequestOptions, onInitialized: () -> Unit)

    fun isCachingSupported(): Boolean
    fun isDefaultAdUnitExists(): Boolean
    fun isInterstitialSupported(): Boolean
    fun isBidSupported(): Boolean

    fun registerWebView(view: WebView)

    /**
     * logImpression and logRevenue are the hooks through which the network reports an impression
     * and the revenue it earned back to the caller.
     */
    fun loadInterstitialAd(
        context: Context, adUnitCode: String, request: SspLoadRequest, logImpression: () -> Unit,
        logRevenue: (Double) -> Unit, sspPrice: Double, targeting: List<String?>, sdkSettings: Map<String, String>,
        sspConfig: Map<String, String>, extras: Map<String, String>, sspParams: Map<String, String>, adUnitId: String,
    )

    fun showInterstitialAd(activity: Activity, ad: Any, request: SspLoadRequest, logImpression: () -> Unit, logRevenue: (Double) -> Unit)
    fun showAppOpenAd(activity: Activity, ad: Any, request: SspLoadRequest, logImpression: () -> Unit, logRevenue: (Double) -> Unit)
    /**
     * The same reporting hooks under other names, plus callback, which receives the user's reward.
     */
    fun showRewardedAd(
        activity: Activity, rewardedAd: Any, params: SspLoadRequest, callback: CrackleUserRewardListener,
        logImpressionEvent: () -> Unit, logPriceEvent: (Double) -> Unit,
    )
    fun showRewardedInterstitialAd(
        activity: Activity, rewardedInterstitialAd: Any, params: SspLoadRequest, callback: CrackleUserRewardListener,
        logImpressionEvent: () -> Unit, logPriceEvent: (Double) -> Unit,
    )

    fun showNativeAd(context: Context, ad: CrackleNativeAd, binder: CrackleNativeAdViewBinder): View
    /**
     * Binds the ad into views the caller already built rather than inflating a layout from a
     * binder, and returns the resulting view.
     */
    fun showMaxNativeAd(
        context: Context, ad: CrackleNativeAd, mainView: View?, container: ViewGroup, mediaView: View?, clickableViews: List<View>,
    ): View

    fun destroyNativeAd(ad: CrackleNativeAd)
    /**
     * The banner arrives typed as Any, like the cached full-screen ads.
     */
    fun destroyBannerAd(adView: Any)
}
