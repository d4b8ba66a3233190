/*
 * Binds each response id to the next ad waiting in cacheNativeAd, so repeated show calls for that
 * id reuse one ad instead of using up more cached entries. showNativeAd wraps the bound ad in a
 * CrackleNativeAdView inside a new FrameLayout. destroyNativeAd drops the binding and destroys its
 * loader. Errors are logged, never thrown.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import util.StackTraces
import Ki.ErrorLogger
import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import java.util.concurrent.ConcurrentLinkedQueue
import tech.jalvalor.core_sdk.ads.CrackleAdLoader

@SuppressLint("ViewConstructor")
@Keep
object CrackleGamNativeAdView {

    /**
     * Ads waiting to be bound, each paired with an optional loader; showNativeAd takes them in
     * FIFO order with poll.
     */
    internal val cacheNativeAd = ConcurrentLinkedQueue<Pair<CrackleAdLoader?, CrackleNativeAd>>()
    /**
     * Response id to bound ad; firstOrNull means that, with duplicate ids, only the earliest entry
     * is found.
     */
    private val nativeAdView = ConcurrentLinkedQueue<Pair<String, Pair<CrackleAdLoader?, CrackleNativeAd>>>()

    /**
     * Returns a layout holding the native ad view for the given response id,
     * or an empty layout if no native ad is available.
     * */
    @Keep
    fun showNativeAd(context: Context, responseId: String, crackleNativeAdViewBinder: CrackleNativeAdViewBinder): FrameLayout {

        val frameLayout = FrameLayout(context)
        try {
            // Checking and binding under the nativeAdView lock stops two concurrent calls with the
            // same new id from each polling a separate ad.
            val nativeAdUnitReady = synchronized(nativeAdView) {
                val nativeAdViewReady = nativeAdView.firstOrNull { it.first == responseId }?.second
                if (nativeAdViewReady == null) {
                    // Bind the next cached ad to this response id
                    synchronized(cacheNativeAd) {
                        // poll gives null on an empty queue, so no binding is added and the call
                        // reaches the not-exist log.
                        val adUnit = cacheNativeAd.poll()
                        if (adUnit != null) {
                            nativeAdView.add(Pair(responseId, adUnit))
                        }
                        adUnit
                    }
                } else {
                    nativeAdViewReady
                }
            }

            // For example, a second call with the same id finds the existing binding and builds a
            // new view for that same ad.
            if (nativeAdUnitReady != null) {
                val gamAdView =
                    CrackleNativeAdView(context, nativeAdUnitReady.second, crackleNativeAdViewBinder)
                frameLayout.removeAllViews()
                frameLayout.addView(gamAdView)
                return frameLayout
            }
            ErrorLogger.log(responseId, "GAM_NATIVE_AD_NOT_EXIST_EXCEPTION")
        } catch (t: Throwable) {

            ErrorLogger.log(
                (StackTraces.lines(t, 10).joinToString("\n")),
                "GAM_NATIVE_RENDERING_EXCEPTION"
            )
        }
        // When no ad is available or an exception occurs, the caller still gets this layout, but
        // empty.
        return frameLayout
    }

    @Keep
    fun destroyNativeAd(responseId: String) {
        try {
            // destroy runs after the lock is released, and only when a binding exists and its
            // loader is non-null.
            synchronized(nativeAdView) {
                val adUnit = nativeAdView.firstOrNull { it.first == responseId }
                adUnit?.let {
                    nativeAdView.remove(it)
                    it.second
                }
            }?.first?.destroy()
        } catch (t: Throwable) {
            ErrorLogger.log(
                (StackTraces.lines(t, 10).joinToString("\n")),
                "GAM_NATIVE_DESTROY_EXCEPTION"
            )
        }
    }
}
