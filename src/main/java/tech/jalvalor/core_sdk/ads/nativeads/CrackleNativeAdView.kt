/*
 * A layout that, when built, finds the SSP stored under ad.name, has it render the ad with the
 * caller's binder, and keeps the result as its only child. CrackleGamNativeAdView.showNativeAd
 * creates it for each bound ad.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import util.StackTraces
import Ki.AdCacheRegistry
import Ki.AdDebugOverlay
import Ki.ErrorLogger
import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep

@SuppressLint("ViewConstructor")
@Keep
class CrackleNativeAdView(
    context: Context, ad: CrackleNativeAd, crackleNativeAdViewBinder: CrackleNativeAdViewBinder
) : FrameLayout(context) {

    init {
        try {
            val ssp = synchronized(AdCacheRegistry.sspMap) { AdCacheRegistry.sspMap[ad.name] }
            ssp?.let { ssp1 ->
                ssp1.showNativeAd(
                    context,
                    ad,
                    crackleNativeAdViewBinder
                ).let { nativeAdView ->
                    // Add debug overlay if debug is enabled
                    if (AdCacheRegistry.config.debugEnabled && ad.name != "3" && ad.name != "14" && ad.name != "10") {
                        // The overlay is attached to the SSP's view before that view is added
                        // here, and only for SSP names other than the three listed.
                        AdDebugOverlay.attach(nativeAdView, context, ad.name)
                    }
                    removeAllViews()
                    addView(nativeAdView)
                }
            }
        } catch (t: Throwable) {

            // Any failure, including one from the SSP, leaves this layout empty instead of
            // reaching the caller.
            ErrorLogger.log(
                (StackTraces.lines(t, 10).joinToString("\n")),
                "CRACKLE_NATIVE_RENDERING_EXCEPTION"
            )
        }
    }
}
