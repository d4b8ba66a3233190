/*
 * Shows a VAST video ad as a full-screen activity whose player is a WebView built from bundled
 * HTML assets. onCreate reads the parcelled VastData and orientation from the launching intent and
 * picks one media file. loadAd then fills the matching HTML template, injects the measurement
 * script and loads the page. From then on the page drives playback and calls back through the
 * @JavascriptInterface methods, which report to the shared adListener and launch vastplayer jobs
 * on the main thread. The started, completed and externalOpen flags decide which clicks and which
 * pause or resume events are honoured.
 */
package tech.jalvalor.cracklertbsdk.vast

import resources.ResourceIds
import resources.ResourceLayouts

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import com.safedk.android.utils.Logger

import vastplayer.AdEventListener
import vastplayer.AdWebViewClient
import vastplayer.ErrorTracker
import vastplayer.OmidPlayer
import vastplayer.VideoChromeClient
import vastplayer.completeJob
import vastplayer.destroyJob
import vastplayer.endCardClickJob
import vastplayer.firstQuartileJob
import vastplayer.impressionJob
import vastplayer.loadVideoJob
import vastplayer.midPointJob
import vastplayer.muteJob
import vastplayer.pauseJob
import vastplayer.resumeJob
import vastplayer.skipJob
import vastplayer.startJob
import vastplayer.thirdQuartileJob
import vastplayer.unmuteJob
import vastplayer.videoClickJob

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every vastplayer job receives this activity. It implements OmidPlayer by overriding its webView,
 * adSession, adEvents and mediaEvents properties.
 */
internal class ShowInterstitial : AppCompatActivity(), OmidPlayer {
    override var webView: WebView? = null
    var vastData: VastData? = null
    /**
     * Set while the screen counts as left, after openUrl or onPause, and cleared by onResume.
     * onWindowFocusChanged reads it to decide whether a focus change becomes a call to onPause or
     * onResume.
     */
    var externalOpen = false
    /**
     * Set by trackStart. Privacy icon and video clicks are ignored until it is true.
     */
    var started = false
    /**
     * Set by trackCompleteVideo. Once true, skip, mute, unmute, pause and resume no longer emit
     * listener events or jobs.
     */
    var completed = false
    /**
     * Filled in loadAd and sorted by preferred image type. Only the first entry feeds the template
     * and the privacy click.
     */
    var icons: MutableList<VastIcon>? = null
    /**
     * Filled in loadAd with the same image-type ordering as icons. Only index 0 is used, for the
     * template image and handleClickEndCard.
     */
    var endCards: MutableList<EndCard>? = null
    var adSessionConfiguration: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    var partner: Partner? = null
    override var adSession: AdSession? = null
    override var adEvents: AdEvents? = null
    override var mediaEvents: MediaEvents? = null

    companion object {
        /**
         * Static, so it is shared by every instance and must be set before launch for any status
         * to be seen. While it is null, all callbacks are silently dropped.
         */
        var adListener: AdEventListener? = null

        /**
         * Logs the call, then starts the activity for the intent. A null intent is logged but
         * otherwise ignored. openUrl sends its browser intents through here.
         */
        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(
            context: Context,
            intent: Intent?,
        ) {
            Logger.d(
                "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V",
            )
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Any exception during setup, such as reading the parcel or looking up the view, reports
     * status 900 and closes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // API 33 and later use the typed overload, and older versions need the deprecated one.
            // A missing extra leaves vastData null, which flows on as an empty URL and type.
            vastData =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra("vast_data", VastData::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra("vast_data")
                }
            // An ORIENTATION value of 2 gives sensor landscape. A value of 1, a missing extra
            // (default 0) or any other value gives portrait. loadAd later picks the stylesheet
            // from this choice.
            val orientation =
                when (intent.getIntExtra("ORIENTATION", 0)) {
                    1 -> {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    2 -> {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                    else -> {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            requestedOrientation = orientation
            setContentView(ResourceLayouts.showInterstitial)
            // Also re-run on every focus change, so bars that were swiped into view are hidden
            // again.
            hideSystemUi()
            webView = findViewById(ResourceIds.webView)
            val mediaFiles = vastData?.mediaFiles?.files
            // Preferred media types, best first
            val mediaTypeOrder =
                listOf(
                    "video/webm",
                    "video/mp4",
                    "video/3gpp",
                    "application/dash+xml",
                    "application/x-mpegurl",
                    "audio/mp3",
                    "audio/ogg",
                    "audio/mp4",
                ).withIndex().associate { it.value to it.index }
            // Files are sorted by type rank first, compared case-insensitively, with unknown or
            // null types last, then by ascending bitrate. The first element is therefore the
            // lowest-bitrate file of the best type present. Example: mp4 at 2000, webm at 3000 and
            // mp4 at 800 yield the webm file, and without webm the 800 mp4 wins.
            val videoFile =
                mediaFiles
                    ?.sortedWith(
                        compareBy(
                            { mediaTypeOrder[it.type?.lowercase()] ?: Int.MAX_VALUE },
                            { it.bitrate },
                        ),
                    )
                    ?.firstOrNull()
            // With no files or no URL, both values are empty strings. The empty type then reaches
            // loadAd's else branch and reports status 200.
            val videoUrl = videoFile?.url?.toString().orEmpty()
            val mimeType = videoFile?.type.orEmpty()
            // Dispatchers.Main posts the launch, so loadVideoJob starts only after onCreate
            // returns, that is, after loadAd has run.
            CoroutineScope(Dispatchers.Main).launch {
                loadVideoJob(
                    this@ShowInterstitial,
                    videoUrl,
                )
            }
            // A failure inside loadAd is handled here with status 900 and finish, without reaching
            // the outer catch.
            try {
                loadAd(videoUrl, mimeType)
            } catch (e: Throwable) {
                ShowInterstitial.adListener?.onAdStatus(900)
                finish()
            }
            return
        } catch (e: Throwable) {
            ShowInterstitial.adListener?.onAdStatus(900)
            finish()
            return
        }
    }

    /**
     * Configures the WebView, builds the page and loads it. Each path either loads the page or
     * reports a status and finishes: 200 for an unsupported type, 1 with no active network, and
     * 900 on any exception.
     */
    fun loadAd(url: String, mimeType: String) {
        val webSettings = webView?.settings
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes this activity's @JavascriptInterface methods to page script as window.android.
        // Those calls arrive on a WebView background thread, and each handler hands its job to
        // Dispatchers.Main.
        webView?.addJavascriptInterface(this, "android")
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings?.javaScriptEnabled = true
        // Lets the page start the video without a tap.
        webSettings?.mediaPlaybackRequiresUserGesture = false
        webSettings?.setSupportZoom(false)
        webSettings?.builtInZoomControls = false
        webSettings?.displayZoomControls = false
        webSettings?.domStorageEnabled = true
        webSettings?.loadsImagesAutomatically = true
        webSettings?.setSupportMultipleWindows(false)
        webSettings?.loadWithOverviewMode = true
        webSettings?.useWideViewPort = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings?.allowFileAccess = true
        webSettings?.allowContentAccess = true
        webView?.webChromeClient = VideoChromeClient()
        webView?.webViewClient =
            AdWebViewClient(
                this,
                url,
            )
        try {
            // The template is chosen from the selected file's type. Progressive formats share
            // video_ad.html, while HLS and DASH get their own pages. Audio types, although ranked
            // in onCreate, and empty types fall to else. Example: an ad with only audio/mp3
            // reports 200. video/x-quicktime is accepted here but unranked in onCreate, so it is
            // picked only when no listed type exists.
            val assetsHtml = when (mimeType.lowercase()) {
                "video/mp4", "video/webm", "video/3gpp", "video/x-quicktime" -> {
                    assets.open("video_ad.html")
                }
                "application/x-mpegurl" -> {
                    assets.open("video_ad_hls.html")
                }
                "application/dash+xml" -> {
                    assets.open("video_ad_dash.html")
                }
                else -> {
                    ShowInterstitial.adListener?.onAdStatus(200)
                    finish()
                    return
                }
            }
            // Preferred image types, best first
            val imageTypeOrder =
                listOf("image/png", "image/jpeg", "image/webp")
                    .withIndex().associate { it.value to it.index }
            // Order is png, jpeg, webp, then any other type. The sort is stable, so cards of equal
            // rank keep their VAST order.
            endCards =
                vastData?.endCards
                    ?.sortedWith(
                        compareBy {
                            imageTypeOrder[it.imageType?.lowercase()] ?: Int.MAX_VALUE
                        },
                    )
                    ?.toMutableList()
            icons =
                vastData?.icons
                    ?.sortedWith(
                        compareBy {
                            imageTypeOrder[it.imageType?.lowercase()] ?: Int.MAX_VALUE
                        },
                    )
                    ?.toMutableList()
            val videoHtml =
                assetsHtml.bufferedReader().use {
                    it.readText()
                }
            // A portrait request loads style.css, and sensor landscape loads style_rewd.css.
            val cssFile =
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    "style.css"
                } else {
                    "style_rewd.css"
                }
            // Placeholders are replaced left to right. Each ad-supplied value passes through
            // htmlEncode so quotes and angle brackets cannot break the markup. CSS_FILE is one of
            // two fixed names and is inserted as is. With no icon, the image and sizes are empty
            // and the position is bottom-left. An icon height of 50 becomes "50px".
            val htmlContent: String =
                videoHtml.replace("URL_PLACEHOLDER", htmlEncoded(url))
                    .replace("VIDEO_TYPE", htmlEncoded(mimeType))
                    .replace("CSS_FILE", cssFile)
                    .replace("PRIVACY_IMG", htmlEncoded(icons?.getOrNull(0)?.imageUrl?.trim() ?: ""))
                    .replace("POS_Y", htmlEncoded(icons?.getOrNull(0)?.yPosition ?: "bottom"))
                    .replace("POS_X", htmlEncoded(icons?.getOrNull(0)?.xPosition ?: "left"))
                    .replace("ICON_HEIGHT", htmlEncoded(icons?.getOrNull(0)?.height?.let { "${it}px" } ?: ""))
                    .replace("ICON_WIDTH", htmlEncoded(icons?.getOrNull(0)?.width?.let { "${it}px" } ?: ""))
                    .replace("END_CARD_IMG", htmlEncoded(endCards?.getOrNull(0)?.imageUrl?.trim() ?: ""))
            val omsdkScript =
                assets.open("omid/Service/omsdk-v1.js").bufferedReader().use {
                    it.readText()
                }
            // Embeds the bundled measurement service script into the page text before loading.
            val modifiedHtmlString = ScriptInjector.injectScriptContentIntoHtml(
                omsdkScript,
                htmlContent,
            )
            // Without ACCESS_NETWORK_STATE the when yields null, so the result is false. An
            // exception from the check also gives false. Any non-null active network counts as
            // online.
            val hasInternet =
                try {
                    when {
                        checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) ==
                                PackageManager.PERMISSION_GRANTED -> {
                            getSystemService(Context.CONNECTIVITY_SERVICE)
                                as ConnectivityManager
                        }
                        else -> {
                            null
                        }
                    }?.activeNetwork?.let { true } ?: false
                } catch (e: Throwable) {
                    false
                }
            if (hasInternet) {
                // The asset-folder base URL lets relative references such as the CSS file resolve
                // against bundled assets.
                webView?.loadDataWithBaseURL(
                    "file:///android_asset/",
                    modifiedHtmlString,
                    "text/html",
                    "UTF-8",
                    null,
                )
            } else {
                ShowInterstitial.adListener?.onAdStatus(1)
                finish()
            }
            // The success path ends here. An exception lands in the empty catch and falls through
            // to the 900 report below.
            return
        } catch (e: Throwable) {
        }
        ShowInterstitial.adListener?.onAdStatus(900)
        finish()
    }

    private fun htmlEncoded(value: String): String = TextUtils.htmlEncode(value)

    /**
     * API 30 and later hide the status and navigation bars through the insets controller, and a
     * swipe shows them only briefly. Older versions use the immersive-sticky flags. Failures are
     * ignored.
     */
    fun hideSystemUi() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.also { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Ignored before trackStart or when the first icon has no click URL. Otherwise it sends that
     * icon's tracking URL through ErrorTracker, then opens the click URL.
     */
    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            if (started) {
                val privacyUrl = icons?.getOrNull(0)?.clickUrl ?: ""
                if (privacyUrl.isNotEmpty()) {
                    icons?.getOrNull(0)?.let {
                        ErrorTracker.track(it.trackingUrl)
                    }
                    openUrl(privacyUrl)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Notifies the listener and closes, whether or not the video has completed.
     */
    @JavascriptInterface
    fun handleCustomClose() {
        ShowInterstitial.adListener?.onAdClosed()
        finish()
    }

    /**
     * Unlike video clicks, this works regardless of started. It tracks, opens the first card's
     * URL, then schedules endCardClickJob.
     */
    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            val endCardUrl = endCards?.getOrNull(0)?.clickUrl ?: ""
            if (endCardUrl.isNotEmpty()) {
                endCards?.getOrNull(0)?.let {
                    ErrorTracker.track(it.trackingUrl)
                }
                openUrl(endCardUrl)
                CoroutineScope(Dispatchers.Main).launch {
                    endCardClickJob(this@ShowInterstitial)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Ignored after completion. It notifies and schedules skipJob but does not finish the activity
     * itself.
     */
    @JavascriptInterface
    fun handleClickSkip() {
        if (!completed) {
            ShowInterstitial.adListener?.onAdSkipped()
            CoroutineScope(Dispatchers.Main).launch {
                skipJob(
                    this@ShowInterstitial,
                )
            }
        }
    }

    /**
     * Requires started and a non-empty videoClickUrl. onAdClicked fires before the browser opens,
     * and videoClickJob runs afterwards on the main thread.
     */
    @JavascriptInterface
    fun handleClickVideo() {
        try {
            if (started) {
                val videoUrl = vastData?.videoClickUrl
                if (videoUrl.isNullOrEmpty()) {
                    return
                }
                ShowInterstitial.adListener?.onAdClicked()
                openUrl(videoUrl.toString())
                CoroutineScope(Dispatchers.Main).launch {
                    videoClickJob(
                        this@ShowInterstitial,
                    )
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Suppressed after completion, like unMuteAudio.
     */
    @JavascriptInterface
    fun muteAudio() {
        if (!completed) {
            ShowInterstitial.adListener?.onAdMuted()
            CoroutineScope(Dispatchers.Main).launch {
                muteJob(
                    this@ShowInterstitial,
                )
            }
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        if (!completed) {
            ShowInterstitial.adListener?.onAdUnmuted()
            CoroutineScope(Dispatchers.Main).launch {
                unmuteJob(
                    this@ShowInterstitial,
                )
            }
        }
    }

    /**
     * Notifies and schedules completeJob even if completion was already reported. The flag is set
     * after the launch, and the posted job runs later on the main thread.
     */
    @JavascriptInterface
    fun trackCompleteVideo() {
        ShowInterstitial.adListener?.onAdCompleted()
        CoroutineScope(Dispatchers.Main).launch {
            completeJob(
                this@ShowInterstitial,
            )
        }
        completed = true
    }

    @JavascriptInterface
    fun trackFirstQuartile() {
        ShowInterstitial.adListener?.onAdFirstQuartile()
        CoroutineScope(Dispatchers.Main).launch {
            firstQuartileJob(
                this@ShowInterstitial,
            )
        }
    }

    @JavascriptInterface
    fun trackImpression() {
        ShowInterstitial.adListener?.onAdImpression()
        CoroutineScope(Dispatchers.Main).launch {
            impressionJob(
                this@ShowInterstitial,
            )
        }
    }

    @JavascriptInterface
    fun trackMidPoint() {
        ShowInterstitial.adListener?.onAdMidpoint()

        CoroutineScope(Dispatchers.Main).launch {
            midPointJob(
                this@ShowInterstitial,
            )
        }
    }

    /**
     * The duration the page reports is passed unchanged to startJob. Setting started enables the
     * click handlers.
     */
    @JavascriptInterface
    fun trackStart(dur: Double) {
        ShowInterstitial.adListener?.onAdDisplayed()
        started = true
        CoroutineScope(Dispatchers.Main).launch {
            startJob(
                this@ShowInterstitial,
                dur,
            )
        }
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        ShowInterstitial.adListener?.onAdThirdQuartile()
        CoroutineScope(Dispatchers.Main).launch {
            thirdQuartileJob(
                this@ShowInterstitial,
            )
        }
    }

    /**
     * externalOpen is set first, so the focus loss caused by the browser does not trigger a second
     * onPause through onWindowFocusChanged. A failure, such as no app handling the URL, is
     * swallowed.
     */
    fun openUrl(url: String) {
        try {
            externalOpen = true
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent)
        } catch (e: Throwable) {
        }
    }

    /**
     * Back presses are ignored. The ad closes through handleCustomClose or an error path.
     */
    override fun onBackPressed() {
        return
    }

    /**
     * The WebView is detached from its parent, stopped, paused and cleared before destroy, and
     * super runs last.
     */
    override fun onDestroy() {
        CoroutineScope(Dispatchers.Main).launch {
            destroyJob(
                this@ShowInterstitial,
            )
        }
        val parent = webView?.parent as? ViewGroup
        parent?.removeView(webView)
        webView?.stopLoading()
        webView?.onPause()
        webView?.clearHistory()
        webView?.clearCache(true)
        webView?.removeAllViews()
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * Setting externalOpen makes the next focus gain call onResume. Before completion, it
     * notifies, schedules pauseJob and sets the page's countdownPaused global.
     */
    override fun onPause() {
        try {
            externalOpen = true
            if (!completed) {
                ShowInterstitial.adListener?.onAdPaused()
                CoroutineScope(Dispatchers.Main).launch {
                    pauseJob(
                        this@ShowInterstitial,
                    )
                }
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }
            super.onPause()
            webView?.onPause()
        } catch (e: Throwable) {
        }
    }

    /**
     * Clears externalOpen. Resume events and unpausing the countdown are skipped after completion.
     */
    override fun onResume() {
        try {
            externalOpen = false
            if (!completed) {
                ShowInterstitial.adListener?.onAdResumed()
                CoroutineScope(Dispatchers.Main).launch {
                    resumeJob(
                        this@ShowInterstitial,
                    )
                }
                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            webView?.onResume()
            super.onResume()
        } catch (e: Throwable) {
        }
    }

    /**
     * Losing focus without an external open is treated as a pause, and regaining focus after one
     * is treated as a resume. Example: pulling down the notification shade gives hasFocus false
     * and externalOpen false, so onPause runs and sets the flag. Closing the shade gives hasFocus
     * true, so onResume runs and clears it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            if (!externalOpen) onPause()
        } else {
            if (externalOpen) onResume()
        }
        hideSystemUi()
    }
}
