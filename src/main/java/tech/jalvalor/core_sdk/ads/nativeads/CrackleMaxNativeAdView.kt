/*
 * A layout that, when built, finds the SSP registered in AdCacheRegistry.sspMap under ad.name and
 * shows the view that its showMaxNativeAd returns. The caller's views are passed through
 * unchanged. If no SSP matches or rendering throws, the layout stays empty.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import util.StackTraces
import Ki.AdCacheRegistry
import Ki.ErrorLogger
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep

/**
 * This class using for create max native ad view
 * */
@SuppressLint("ViewConstructor")
@Keep
class CrackleMaxNativeAdView(
    context: Context, ad: CrackleNativeAd, mainView: View?, container: ViewGroup, mediaView: View?, clickableViews: List<View>
) : FrameLayout(context) {

    init {
        try {
            // The lock covers only the map read, so the render call runs without holding it.
            val ssp = synchronized(AdCacheRegistry.sspMap) { AdCacheRegistry.sspMap[ad.name] }
            ssp?.let { ssp1 ->
                ssp1.showMaxNativeAd(context, ad, mainView, container, mediaView, clickableViews).let { view ->
                    removeAllViews()
                    addView(view)
                }
            }
        } catch (t: Throwable) {
            // Logged rather than rethrown, so a constructor failure never reaches the caller.
            ErrorLogger.log(
                (StackTraces.lines(t, 10).joinToString("\n")),
                "MAX_NATIVE_RENDERING_EXCEPTION"
            )
        }
    }
}
