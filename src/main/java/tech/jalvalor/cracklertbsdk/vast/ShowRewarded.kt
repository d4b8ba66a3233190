/*
 * Runs a full-screen rewarded video ad. onCreate reads the parcelled VastData and an orientation
 * from the launching Intent, picks the highest-ranked media file and hands its URL and MIME type
 * to loadVideoPage. loadVideoPage picks an HTML template from assets by MIME type and fills its
 * placeholders with the URL, stylesheet, privacy icon and end card values. It then injects the OM
 * SDK service script and loads the page into the WebView only when a network is present. The page
 * calls back through the methods registered as android, and each callback notifies the shared
 * listener and launches a vastplayer job on the main thread. The flags videoStarted,
 * videoCompleted and inExternalBrowser decide which callbacks and lifecycle steps take effect.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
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
import tech.jalvalor.cracklertbsdk.R
import vastplayer.CompareWrapper
import vastplayer.EndCardOrder
import vastplayer.ErrorTracker
import vastplayer.MediaFileSortKey
import vastplayer.PrivacyIconOrder
import vastplayer.AdEventListener
import vastplayer.AdWebViewClient
import vastplayer.OmidPlayer
import vastplayer.VideoChromeClient
import vastplayer.endCardClickJob
import vastplayer.skipJob
import vastplayer.videoClickJob
import vastplayer.muteJob
import vastplayer.loadVideoJob
import vastplayer.destroyJob
import vastplayer.pauseJob
import vastplayer.resumeJob
import vastplayer.completeJob
import vastplayer.firstQuartileJob
import vastplayer.impressionJob
import vastplayer.midPointJob
import vastplayer.startJob
import vastplayer.thirdQuartileJob
import vastplayer.unmuteJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Exposes webView, adSession, adEvents and mediaEvents through the OmidPlayer overrides, and
 * passes this activity to every vastplayer job call.
 */
class ShowRewarded : AppCompatActivity(), OmidPlayer {
    override var webView: WebView? = null
    private var vastData: VastData? = null
    /**
     * Set to true by openUrl and onPause and cleared by onResume. onWindowFocusChanged reads it,
     * so focus lost to an opened link does not pause a second time, and regained focus resumes.
     */
    private var inExternalBrowser = false
    /**
     * Set by trackStart. Until then, video and privacy icon clicks are ignored.
     */
    private var videoStarted = false
    /**
     * Set at the end of trackCompleteVideo. After that, skip, mute, unmute and the reporting parts
     * of onPause and onResume no longer run.
     */
    private var videoCompleted = false
    /**
     * Filled in sorted order by loadVideoPage. Only the first entry is read, both for the template
     * and in handleClickPrivacyIcon.
     */
    private var privacyIconList: MutableList<VastIcon>? = null
    private var endCardList: MutableList<EndCard>? = null

    // OMID
    var adSessionConfig: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    var partner: Partner? = null
    override var adSession: AdSession? = null
    override var adEvents: AdEvents? = null
    override var mediaEvents: MediaEvents? = null

    companion object {
        /**
         * Lives on the companion so the code that starts this activity can set it beforehand.
         * Every call uses ?., so when it is null the events are dropped.
         */
        var adListener: AdEventListener? = null
    }

    /*Load video page in WebView*/
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun loadVideoPage(url: String, videoType: String) {
        val webSettings: WebSettings? = webView?.settings
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes each @JavascriptInterface method to the page as window.android. The WebView
        // calls these methods on its own background thread, which is why each one launches its job
        // on Dispatchers.Main.
        webView?.addJavascriptInterface(this, "android")
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings?.javaScriptEnabled = true
        // Lets the template start playback without a tap.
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

        webView?.webViewClient = AdWebViewClient(this, url)

        try {
            // Only progressive, HLS and DASH types have a template, and types are compared in
            // lower case. Any other type, including the empty string from a missing media file,
            // reports status 200 and finishes before anything loads.
            val htmlStream = when (videoType.lowercase()) {
                "video/3gpp",
                "video/webm",
                "video/x-quicktime",
                "video/mp4" -> this.assets.open("video_ad.html")
                "application/x-mpegurl" -> this.assets.open("video_ad_hls.html")
                "application/dash+xml" -> this.assets.open("video_ad_dash.html")
                else -> {
                    adListener?.onAdStatus(200)
                    finish()
                    return
                }
            }

            val MIME_TYPE_PRIORITY = listOf(
                "image/png",
                "image/jpeg",
                "image/webp"
            )
            // Gives each image type its list position (image/png→0, image/jpeg→1, image/webp→2)
            // and passes the map to the end card and icon orderings.
            val KEY_PRIORITY_MAP = MIME_TYPE_PRIORITY.withIndex().associate { it.value to it.index }

            // The sorted copies are kept in fields because the click handlers read their first
            // entries later.
            endCardList = vastData?.endCards?.sortedWith(EndCardOrder(KEY_PRIORITY_MAP))?.toMutableList()
            privacyIconList = vastData?.icons?.sortedWith(PrivacyIconOrder(KEY_PRIORITY_MAP))?.toMutableList()

            val htmlData = htmlStream.bufferedReader().use { it.readText() }

            // With no icon, the image and sizes are empty and the position is bottom and left. A
            // width value of 24 becomes "24px".
            val PRIVACY_IMG_URI = privacyIconList?.firstOrNull()?.imageUrl?.trim() ?: ""
            val POS_Y = privacyIconList?.firstOrNull()?.yPosition ?: "bottom"
            val POS_X = privacyIconList?.firstOrNull()?.xPosition ?: "left"
            val ICON_HEIGHT = privacyIconList?.firstOrNull()?.height?.let { "${it}px" } ?: ""
            val ICON_WIDTH = privacyIconList?.firstOrNull()?.width?.let { "${it}px" } ?: ""
            val END_CARD_IMG_URI = endCardList?.firstOrNull()?.imageUrl?.trim() ?: ""

            // The replacements run in sequence over the whole text. The URL and every icon and end
            // card value go through encodeTemplateValue, while VIDEO_TYPE is inserted unchanged
            // because it already matched one of the fixed types.
            val updatedHtml: String = htmlData
                .replace("URL_PLACEHOLDER", encodeTemplateValue(url))
                .replace("VIDEO_TYPE", videoType)
                .let { html ->
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        html.replace("CSS_FILE", "style.css")
                    } else {
                        html.replace("CSS_FILE", "style_rewd.css")
                    }
                }
                .replace("PRIVACY_IMG", encodeTemplateValue(PRIVACY_IMG_URI)) // Replace Privacy image uri
                .replace("POS_Y", encodeTemplateValue(POS_Y)) // Replace Icon top or bottom
                .replace("POS_X", encodeTemplateValue(POS_X)) // Replace Icon left or right
                .replace("ICON_HEIGHT", encodeTemplateValue(ICON_HEIGHT)) // Replace Icon height
                .replace("ICON_WIDTH", encodeTemplateValue(ICON_WIDTH)) // Replace Icon width
                .replace("END_CARD_IMG", encodeTemplateValue(END_CARD_IMG_URI)) // Replace End Card Img

            val omidServiceScriptContent = this.assets.open("omid/Service/omsdk-v1.js")
                .bufferedReader().use { it.readText() }
            val finalData = ScriptInjector.injectScriptContentIntoHtml(
                omidServiceScriptContent,
                updatedHtml
            )

            // Counts as online only when ACCESS_NETWORK_STATE is granted and an active network
            // exists. A missing permission or any exception counts as offline.
            val isOnline: Boolean = try {
                val permission = Manifest.permission.ACCESS_NETWORK_STATE
                if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    val connectivityManager =
                        getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.activeNetwork != null
                } else {
                    false
                }
            } catch (t: Throwable) {
                false
            }

            if (isOnline) {
                // The asset base URL makes relative references in the template, such as the chosen
                // stylesheet, resolve against the app's assets.
                webView?.loadDataWithBaseURL(
                    "file:///android_asset/",
                    finalData,
                    "text/html",
                    "UTF-8",
                    null
                )
            } else {
                adListener?.onAdStatus(1)
                this.finish()
            }
            // The success and offline paths both return here, so the 900 report below runs only
            // when reading assets or building the page threw.
            return

        } catch (_: Throwable) {}
        adListener?.onAdStatus(900)
        this.finish()
    }

    /**
     * Percent-encodes characters that could break out of a quoted value or markup: quotes, angle
     * brackets, backslash, backtick, space, control characters and DEL become % plus two hex
     * digits of the char code. U+2028 and U+2029 become their UTF-8 byte escapes, and all other
     * characters pass through, so a b"c becomes a%20b%22c.
     */
    private fun encodeTemplateValue(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when {
                c == '"' || c == '\'' || c == '<' || c == '>' || c == '\\' || c == '`' || c == ' ' || c.code < 0x20 || c.code == 0x7F ->
                    sb.append('%').append(String.format("%02X", c.code))
                c == '\u2028' -> sb.append("%E2%80%A8")
                c == '\u2029' -> sb.append("%E2%80%A9")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Sets the flag before starting the viewer, so the focus loss that follows does not trigger a
     * manual onPause. The flag is set even if no app handles the intent.
     */
    private fun openUrl(url: String) {
        inExternalBrowser = true
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(url)
            startActivity(browserIntent)
        } catch (t: Throwable) {}
    }

    /**
     * Uses WindowInsetsController on API 30 and above and the immersive-sticky flags below that.
     * Swiped-in bars come back, so onWindowFocusChanged calls this again on every focus change.
     */
    private fun hideSystemBars() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.apply {
                    hide(WindowInsets.Type.systemBars())
                    systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } catch (_: Throwable) {}
    }

    /**
     * Opens the video click-through URL once the video has started
     */
    @JavascriptInterface
    fun handleClickVideo() {
        try {
            // Clicks before trackStart, or with no click URL, do nothing. Otherwise the listener
            // is told, the link opens, and videoClickJob runs on the main thread.
            if (videoStarted) {
                val url: String? = vastData?.videoClickUrl
                if (!url.isNullOrEmpty()) {
                    adListener?.onAdClicked()
                    openUrl(url.toString()) // Redirect to URL
                    /*Execute launch task*/
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            videoClickJob(this@ShowRewarded)
                        } catch (t: Throwable) {
                        }
                    }
                }
            }
        } catch (_: Throwable) {}
    }

    /**
     * Notifies the listener that the skip button was clicked
     */
    @JavascriptInterface
    fun handleClickSkip() {
        // After trackCompleteVideo has run, skips are no longer reported.
        if (!videoCompleted) {
            adListener?.onAdSkipped()
            /*Execute launch task*/
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    skipJob(this@ShowRewarded)
                } catch (t: Throwable) {}
            }
        }
    }

    /**
     * Opens the end card click-through URL and fires its click trackers
     */
    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            // A missing list, card or click URL all become the empty string, which skips both
            // tracking and the redirect. Unlike the video and icon handlers, this one does not
            // wait for the video to start.
            val url: String? = endCardList?.firstOrNull()?.clickUrl ?: ""
            if (url != "") {
                // Click tracking for end card
                endCardList?.firstOrNull()?.let { ErrorTracker.track(it.trackingUrl) }
                openUrl(url.toString()) // Redirect to URL

                /*Execute launch task*/
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        endCardClickJob(this@ShowRewarded)
                    } catch (t: Throwable) {}
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Opens the privacy icon click-through URL and fires its click trackers
     */
    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            if (videoStarted) {
                // Only the first sorted icon responds, the same one whose image and position went
                // into the template.
                val url: String = privacyIconList?.firstOrNull()?.clickUrl ?: ""
                if (url != "") {
                    privacyIconList?.firstOrNull()?.let { ErrorTracker.track(it.trackingUrl) } // Click tracking for privacy icon
                    openUrl(url) // Redirect to the URL
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Back presses are ignored, so apart from the error and offline paths, the activity finishes
     * only when the page calls this.
     */
    @JavascriptInterface
    fun handleCustomClose() {
        adListener?.onAdClosed()
        finish()
    }

    /**
     * In each track method, the listener runs at once on the WebView thread and the job runs later
     * on the main thread. Here dur comes from the page and is forwarded to startJob, and setting
     * videoStarted unlocks the video and privacy icon clicks.
     */
    @JavascriptInterface
    fun trackStart(dur: Double) {
        adListener?.onAdDisplayed()
        videoStarted = true

        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            try {
                startJob(this@ShowRewarded, dur)
            } catch (t: Throwable) {}
        }
    }
    @JavascriptInterface
    fun trackImpression() {
        adListener?.onAdImpression()

        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            try {
                impressionJob(this@ShowRewarded)
            } catch (t: Throwable) {}
        }
    }

    @JavascriptInterface
    fun trackFirstQuartile() {
        adListener?.onAdFirstQuartile()

        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            try {
                firstQuartileJob(this@ShowRewarded)
            } catch (t: Throwable) {}
        }
    }

    @JavascriptInterface
    fun trackMidPoint() {
        adListener?.onAdMidpoint()

        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            try {
                midPointJob(this@ShowRewarded)
            } catch (t: Throwable) {}
        }
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        adListener?.onAdThirdQuartile()

        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            try {
                thirdQuartileJob(this@ShowRewarded)
            } catch (t: Throwable) {}
        }
    }

    @JavascriptInterface
    fun trackCompleteVideo() {

        adListener?.onAdCompleted()
        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            try {
                completeJob(this@ShowRewarded)
            } catch (t: Throwable) {}
        }
        // Set after the job is launched. From here on, skip, mute, unmute and the pause and resume
        // reporting are suppressed.
        videoCompleted = true
    }

    @JavascriptInterface
    fun muteAudio() {
        // Mute changes after completion are not reported.
        if (!videoCompleted) {

            adListener?.onAdMuted()
            /*Execute launch task*/
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    muteJob(this@ShowRewarded)
                } catch (t: Throwable) {}
            }
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        if (!videoCompleted) {

            adListener?.onAdUnmuted()
            /*Execute launch task*/
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    unmuteJob(this@ShowRewarded)
                } catch (t: Throwable) {}
            }
        }
    }


    /**
     * The outer try turns any failure, including in super.onCreate or setContentView, into status
     * 900. A throw that escapes loadVideoPage's own catch, such as from its WebView setup, reports
     * 400 instead.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            // API 33 added the typed getParcelableExtra. Older versions use the deprecated form
            // with a safe cast, so an extra of the wrong type gives null.
            vastData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("vast_data", VastData::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("vast_data") as? VastData
            }

            // A missing extra gives 0, which, like any unrecognised value, falls back to portrait.
            // Landscape uses the sensor variant, so either landscape direction is allowed.
            val orientation = intent.getIntExtra("ORIENTATION", 0)

            /*Set activity orientation*/
            requestedOrientation =
                when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

            /*Set layout*/
            setContentView(R.layout.activity_show_rewarded)

            /*Hide system bars*/
            hideSystemBars()
            webView = findViewById<WebView?>(R.id.webView)


            /*Sorting MediaFileObjects*/
            val MIME_TYPE_PRIORITY = listOf("video/webm",
                "video/mp4",
                "video/3gpp",
                "application/dash+xml",
                "application/x-mpegurl",
                "audio/mp3",
                "audio/ogg",
                "audio/mp4")
            // Ranks video types first (video/webm→0, video/mp4→1 … audio/mp4→7). Files are ordered
            // by CompareWrapper over this map, then by MediaFileSortKey.
            val KEY_PRIORITY_MAP = MIME_TYPE_PRIORITY.withIndex().associate { it.value to it.index }
            val sortedList = vastData?.mediaFiles?.files?.sortedWith(
                compareBy(
                    CompareWrapper(KEY_PRIORITY_MAP),
                    MediaFileSortKey))

            // Only the first file is used. With no VastData or no files, the URL and type are
            // empty, and loadVideoPage ends with status 200.
            val mediaFile: MediaFile? = sortedList?.firstOrNull()
            val videoUrl: String = mediaFile?.url.orEmpty()
            val videoType: String = mediaFile?.type ?: ""


            /*Execute launch task*/
            CoroutineScope(Dispatchers.Main).launch {
                // Dispatchers.Main posts the coroutine, so loadVideoJob starts after onCreate
                // returns, once loadVideoPage has already started loading.
                loadVideoJob(this@ShowRewarded, videoUrl)
            }

            try {

                loadVideoPage(videoUrl, videoType)
            } catch (t: Throwable) {
                adListener?.onAdStatus(400)
                this.finish()
            }
        } catch (t: Throwable) {
            adListener?.onAdStatus(900)
            this.finish()
        }
    }

    /**
     * Left empty so the back button cannot close the ad.
     */
    override fun onBackPressed() {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus while no link is open pauses manually. onPause then sets inExternalBrowser,
        // so the next focus gain calls onResume, which clears it.
        if (!hasFocus) {
            if (!inExternalBrowser) {
                this.onPause()
            }
        } else {
            if (inExternalBrowser) {
                this.onResume()
            }
        }
        hideSystemBars()
    }

    /**
     * Sets inExternalBrowser on every pause, so the next focus gain resumes. Until completion it
     * reports the pause, runs pauseJob and sets the page's countdownPaused variable. After
     * completion it only pauses the WebView.
     */
    override fun onPause() {
        try {
            inExternalBrowser = true
            if (!videoCompleted) {
                adListener?.onAdPaused()

                /*Execute launch task*/
                CoroutineScope(Dispatchers.Main).launch {
                    pauseJob(this@ShowRewarded)
                }

                /*Evaluate JavaScript to pause the video countdown*/
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }

            super.onPause()
            this.webView?.onPause()
        } catch (t: Throwable) {}
    }

    /**
     * Mirrors onPause: it clears inExternalBrowser and, until completion, reports the resume, runs
     * resumeJob and clears countdownPaused.
     */
    override fun onResume() {
        try {
            inExternalBrowser = false
            if (!videoCompleted) {
                adListener?.onAdResumed()

                /*Execute launch task*/
                CoroutineScope(Dispatchers.Main).launch {
                    resumeJob(this@ShowRewarded)
                }

                /*Evaluate JavaScript to resume the video countdown*/
                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            this.webView?.onResume()
            super.onResume()

        } catch (t: Throwable) {}
    }

    /**
     * destroyJob is posted to the main thread, so it runs after this method returns. The WebView
     * is detached from its parent before it is stopped, cleared and destroyed.
     */
    override fun onDestroy() {
        /*Execute launch task*/
        CoroutineScope(Dispatchers.Main).launch {
            destroyJob(this@ShowRewarded)
        }

        val parent = webView?.parent
        (parent as? ViewGroup)?.removeView(webView)
        webView?.stopLoading()
        webView?.onPause()
        webView?.clearHistory()
        webView?.clearCache(true)
        webView?.removeAllViews()
        webView?.destroy()
        super.onDestroy()
    }
}
