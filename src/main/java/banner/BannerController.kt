package banner

import adlisteners.BannerAdapterListener
import adlisteners.BannerInteractionListener
import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import vastplayer.ErrorTracker

/**
 * Renders a banner bid's markup in a WebView inside the banner view and reports it; a link the
 * markup opens counts as a click. Each non-empty extra tracker is pinged when a banner shows.
 */
class BannerController(
    private val context: Context,
    private val adapterListener: BannerAdapterListener,
    private val interactionListener: BannerInteractionListener,
    private val extraTrackers: List<String>,
) {
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun render(container: ViewGroup, bidResponse: BidResponse) {
        destroy()
        val view = WebView(context)
        view.settings.javaScriptEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                interactionListener.onAdClicked()
                return true
            }
        }
        view.loadDataWithBaseURL(null, bidResponse.adm, "text/html", "UTF-8", null)
        container.addView(view)
        webView = view
        ErrorTracker.track(bidResponse.impressionTracker)
        extraTrackers.forEach(ErrorTracker::track)
        adapterListener.onAdLoaded()
    }

    fun destroy() {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
    }
}

/** Takes the banner's WebView down. */
fun BannerDestroyJob(controller: BannerController) = controller.destroy()
