/*
 * Turns RTB bid results and player events into state on the ad objects and calls on the app's
 * listener. The interstitial and rewarded bid listeners parse the bid's VAST through vastOf, store
 * it with the bid on the ad, mark the ad ready and report success; any exception on that path
 * becomes a load failure. The show listeners read the ad's listener anew at each event, fire the
 * bid's trackers, and run an end step that clears the ready flag of interstitial and rewarded ads.
 * A banner keeps its bid on the view, where the click listener later finds the click tracker.
 */
package adlisteners

import android.os.Handler
import android.os.Looper
import bidding.BidListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialDirect
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbShowListener
import tech.jalvalor.cracklertbsdk.vast.VastData
import vastplayer.AdEventListener
import vastplayer.ErrorTracker

/** Reads a bid's VAST; an ad without media is no ad. */
private fun vastOf(bidResponse: BidResponse): VastData = VastData(bidResponse.adm).also {
    // The check throws instead of returning, so a bid whose markup has no media files lands in the
    // caller's catch and is reported as a 401 load failure.
    if (it.mediaFiles == null) throw IllegalArgumentException("No media file")
}

class InterstitialLoadListener(private val ad: CrackleRtbInterstitialAd) : BidListener {
    /**
     * The VAST is parsed first, so markup that fails leaves vastData, bidResponse and ready as
     * they were; an exception thrown by the app's success callback is caught here too and is then
     * also reported as a failure.
     */
    override fun onBidReceived(bidResponse: BidResponse) = try {
        ad.vastData = vastOf(bidResponse)
        ad.bidResponse = bidResponse
        ad.ready = true
        // Load time is kept in whole seconds, e.g. 12_345 ms gives 12.
        ad.loadedAt = System.currentTimeMillis() / 1000
        // The safe call yields Unit?, and ?: Unit turns it into the plain Unit the override must
        // return; with no listener nothing is reported.
        ad.listener?.onAdLoadSucceeded(AdDataInterstitial(bidResponse.price, bidResponse.cur)) ?: Unit
    } catch (e: Exception) {
        onBidFailed(AdError(401, e.message.orEmpty()))
    }

    override fun onBidFailed(error: AdError) = ad.listener?.onAdLoadFailed(error) ?: Unit
}

class RewardedLoadListener(private val ad: CrackleRtbRewardedAd) : BidListener {
    /**
     * Same steps as the interstitial listener, except that it reports AdDataRewarded with the
     * bid's price and currency.
     */
    override fun onBidReceived(bidResponse: BidResponse) = try {
        ad.vastData = vastOf(bidResponse)
        ad.bidResponse = bidResponse
        ad.ready = true
        ad.loadedAt = System.currentTimeMillis() / 1000
        ad.listener?.onAdLoadSucceeded(AdDataRewarded(bidResponse.price, bidResponse.cur)) ?: Unit
    } catch (e: Exception) {
        onBidFailed(AdError(401, e.message.orEmpty()))
    }

    override fun onBidFailed(error: AdError) = ad.listener?.onAdLoadFailed(error) ?: Unit
}

/** Reads the VAST markup a direct ad is given, on the calling (IO) thread, and reports on the main thread. */
fun DirectLoadJob(ad: CrackleRtbInterstitialDirect, adm: String) {
    // runCatching captures whatever VastData throws, so bad markup becomes a failure result
    // instead of an exception on the calling thread.
    val result = runCatching { VastData(adm) }
    // Both outcomes are delivered on the main looper, so the app's listener is called there, and
    // vastData is set on that thread before success is reported.
    Handler(Looper.getMainLooper()).post {
        result.onSuccess {
            ad.vastData = it
            ad.listener?.onAdLoadSucceeded()
        }.onFailure { ad.listener?.onAdLoadFailed(AdError(400, "Invalid VAST")) }
    }
}

/**
 * Forwards the player screen's events to the app's listener, fires the bid's trackers and the
 * VAST error URLs, and lets the ad be loaded again once it is closed or fails.
 */
open class ShowListener(
    private val listener: () -> CrackleRtbShowListener?,
    private val bidResponse: BidResponse?,
    private val vastData: VastData?,
    private val onEnd: () -> Unit,
) : AdEventListener {
    /**
     * onEnd runs before the app's callback, so for interstitial and rewarded ads the callback
     * already sees ready as false; the VAST error URLs are passed along with the status code.
     */
    override fun onAdStatus(code: Int) {
        vastData?.errorUrls?.let { ErrorTracker.track(it, code) }
        onEnd()
        listener()?.onAdFailedToDisplay()
    }
    override fun onAdDisplayed() { listener()?.onAdDisplayed() }
    override fun onAdImpression() = ErrorTracker.track(bidResponse?.impressionTracker)
    override fun onAdClicked() {
        ErrorTracker.track(bidResponse?.clickTracker)
        listener()?.onAdClicked()
    }
    /**
     * Skip, mute, unmute, pause and resume are ignored: they fire no tracker and call no listener.
     */
    override fun onAdSkipped() {}
    override fun onAdMuted() {}
    override fun onAdUnmuted() {}
    /**
     * The quartile events map in order to the bid's trackers: first quartile, midpoint, third
     * quartile and completion go to the first through fourth quarter trackers, and the app's
     * listener hears of none of them.
     */
    override fun onAdFirstQuartile() = ErrorTracker.track(bidResponse?.firstQuarterTracker)
    override fun onAdMidpoint() = ErrorTracker.track(bidResponse?.secondQuarterTracker)
    override fun onAdThirdQuartile() = ErrorTracker.track(bidResponse?.thirdQuarterTracker)
    override fun onAdCompleted() = ErrorTracker.track(bidResponse?.fourthQuarterTracker)
    override fun onAdPaused() {}
    override fun onAdResumed() {}
    /**
     * Closing runs the same end step as a failed status, again before the app's callback.
     */
    override fun onAdClosed() {
        onEnd()
        listener()?.onAdClosed()
    }
}

/**
 * The bid and VAST are read from the ad when this listener is built, so they are the ones the ad
 * held at show time.
 */
class InterstitialShowListener(ad: CrackleRtbInterstitialAd) :
    ShowListener({ ad.listener }, ad.bidResponse, ad.vastData, { ad.ready = false })

/**
 * No bid response is passed and the end step is empty, so closing or failing leaves the direct
 * ad's fields unchanged.
 */
class DirectShowListener(ad: CrackleRtbInterstitialDirect) : ShowListener({ ad.listener }, null, ad.vastData, {})

/** A rewarded ad also rewards when its video completes, and pings the bid's reward URL. */
class RewardedShowListener(private val ad: CrackleRtbRewardedAd) :
    ShowListener({ ad.listener }, ad.bidResponse, ad.vastData, { ad.ready = false }) {
    // super first fires the fourth-quarter tracker, then the reward URL and then onUserRewarded;
    // the reward URL is read from the ad at completion, not from the bid captured when the
    // listener was built.
    override fun onAdCompleted() {
        super.onAdCompleted()
        ErrorTracker.track(ad.bidResponse?.rwdUrl)
        ad.listener?.onUserRewarded()
    }
}

/** Banner events from its controller. */
class BannerAdapterListener(private val view: CrackleRtbBannerView) {
    fun onAdLoaded() {
        // loaded is set before the app is told, so its callback sees the view as loaded.
        view.loaded = true
        view.listener?.onAdLoaded()
    }

    fun onAdLoadFailed(error: AdError) = view.listener?.onAdLoadFailed(error)
}

class BannerInteractionListener(private val view: CrackleRtbBannerView) {
    fun onAdClicked() {
        // The click tracker comes from the bid that BannerBidListener stored on the view.
        ErrorTracker.track(view.bidResponse?.clickTracker)
        view.listener?.onAdClicked()
    }
}

/** A banner bid: the view keeps it and its controller renders the markup. */
class BannerBidListener(private val view: CrackleRtbBannerView) : BidListener {
    override fun onBidReceived(bidResponse: BidResponse) {
        // The bid is stored before rendering so it is in place for clicks; with no bid manager the
        // bid is kept, but nothing renders and no callback runs.
        view.bidResponse = bidResponse
        view.bidManager?.render(view, bidResponse)
    }

    override fun onBidFailed(error: AdError) = view.listener?.onAdLoadFailed(error) ?: Unit
}
