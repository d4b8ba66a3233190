package vastplayer

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import java.util.concurrent.Executors
import requests.ApiRequest
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.VastIcon

/** What the VAST player page reports, from its JS bridge and the screen's lifecycle. */
interface AdEventListener {
    fun onAdStatus(code: Int)
    fun onAdDisplayed()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdSkipped()
    fun onAdMuted()
    fun onAdUnmuted()
    fun onAdFirstQuartile()
    fun onAdMidpoint()
    fun onAdThirdQuartile()
    fun onAdCompleted()
    fun onAdPaused()
    fun onAdResumed()
    fun onAdClosed()
}

/** Pings tracker URLs in the background; VAST error URLs get the error code in [ERRORCODE]. */
object ErrorTracker {
    private val sender = Executors.newSingleThreadExecutor()

    fun track(url: String?) {
        if (!url.isNullOrEmpty()) sender.execute { ApiRequest(url, "GET", null, null, null) }
    }

    fun track(urls: List<String>, code: Int) = urls.forEach { track(it.replace("[ERRORCODE]", code.toString())) }
}

/** Links from the ad page open outside the player; a failing video ends the player. */
class AdWebViewClient(private val activity: Activity, private val videoUrl: String) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        } catch (e: ActivityNotFoundException) {
            // No installed app handles this link; stay on the player.
        }
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.url.toString() == videoUrl) activity.finish()
    }
}

/** Gives the video a blank poster instead of the platform's grey one. */
class VideoChromeClient : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
}

/** Ranks end cards and icons by image type; unknown types come last. */
class EndCardOrder(private val typeRank: Map<String, Int>) : Comparator<VastIcon> {
    override fun compare(a: VastIcon, b: VastIcon) = rank(a).compareTo(rank(b))

    private fun rank(icon: VastIcon) = typeRank[icon.imageType?.lowercase()] ?: Int.MAX_VALUE
}

typealias PrivacyIconOrder = EndCardOrder

/** A media file's rank by MIME type; unknown types come last. */
class CompareWrapper(private val typeRank: Map<String, Int>) : (MediaFile) -> Comparable<*>? {
    override fun invoke(file: MediaFile) = typeRank[file.type?.lowercase()] ?: Int.MAX_VALUE
}

object MediaFileSortKey : (MediaFile) -> Comparable<*>? {
    override fun invoke(file: MediaFile) = file.bitrate
}

/** A VAST player screen with its measurement session. */
interface OmidPlayer {
    val webView: WebView?
    var adSession: AdSession?
    var adEvents: AdEvents?
    var mediaEvents: MediaEvents?
}

/** Opens the measurement session over the player's page. */
fun loadVideoJob(player: OmidPlayer, videoUrl: String) {
    val context = AdSessionContext.createHtmlAdSessionContext(Partner.createPartner("Crackletech", "1.0.2"), player.webView, videoUrl, null)
    val session = AdSession.createAdSession(AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE), context)
    session.registerAdView(player.webView)
    player.adEvents = AdEvents.createAdEvents(session)
    player.mediaEvents = MediaEvents.createMediaEvents(session)
    player.adSession = session
    session.start()
}

fun startJob(player: OmidPlayer, duration: Double) = player.mediaEvents?.start(duration.toFloat(), 1f)
fun impressionJob(player: OmidPlayer) = player.adEvents?.impressionOccurred()
fun firstQuartileJob(player: OmidPlayer) = player.mediaEvents?.firstQuartile()
fun midPointJob(player: OmidPlayer) = player.mediaEvents?.midpoint()
fun thirdQuartileJob(player: OmidPlayer) = player.mediaEvents?.thirdQuartile()
fun completeJob(player: OmidPlayer) = player.mediaEvents?.complete()
fun pauseJob(player: OmidPlayer) = player.mediaEvents?.pause()
fun resumeJob(player: OmidPlayer) = player.mediaEvents?.resume()
fun muteJob(player: OmidPlayer) = player.mediaEvents?.volumeChange(0f)
fun unmuteJob(player: OmidPlayer) = player.mediaEvents?.volumeChange(1f)
fun skipJob(player: OmidPlayer) = player.mediaEvents?.skipped()
fun videoClickJob(player: OmidPlayer) = player.mediaEvents?.adUserInteraction()
fun endCardClickJob(player: OmidPlayer) = player.mediaEvents?.adUserInteraction()

/** Closes the measurement session. */
fun destroyJob(player: OmidPlayer) {
    player.adSession?.finish()
    player.adSession = null
}
