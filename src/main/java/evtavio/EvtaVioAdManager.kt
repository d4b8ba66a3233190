package evtavio

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.audio.EvtaVioAdapter
import app.util2.Logger2
import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.managers.AdUnitIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The app's side of the embedded EvtaVio audio-ad SDK, behind AdNetworkBridge: it starts
 * EvtavioPlugin, plays its background ad unit (the audio ad with no UI of its own) and turns the
 * SDK's callbacks into the EvtaVioAdapter's handlers.
 */
object EvtaVioAdManager : IEvtavioCallback {
    private const val TAG = "Audio:"
    private const val AVAILABILITY_WAIT_MS = 10_000L
    private val adUnitId = AdUnitIds.BACKGROUND
    private val scope = CoroutineScope(Dispatchers.Main)

    private var plugin: EvtavioPlugin? = null

    // The eCPM of the ad being shown, read before it plays, and whether it has started.
    private var showCpm: Float? = null
    private var started = false

    private val adapter: EvtaVioAdapter
        get() = AdmonMediation.instance.drasaNo.audioController.evtaVioController

    /**
     * The adapter hands its consent state in the bridge's second argument: without consent the
     * SDK sends contextual signals only. The SDK starts once a process, so a second call changes
     * nothing.
     */
    fun initialize(apiKey: String, hasConsent: Boolean) {
        if (plugin != null) return
        val activity = ActivityHolder.instance.activity
        if (activity == null) {
            Logger2.e(TAG, "EvtaVio: initialize: no activity")
            return
        }
        val config = EvtavioConfig.Builder().onlySendContextualSignals(!hasConsent).build()
        plugin = EvtavioPlugin.initialize(activity.applicationContext, apiKey, false, config).also {
            it.setCallbacks(this)
        }
    }

    /**
     * Answers through the adapter's callback once the SDK can tell: after it has started and its
     * session has given the ad unit's eCPM, or after AVAILABILITY_WAIT_MS with what it has then.
     */
    fun updateAvailability() {
        val plugin = plugin ?: return
        scope.launch {
            plugin.awaitInitialization()
            withTimeoutOrNull(AVAILABILITY_WAIT_MS) {
                while (plugin.getAdEcpm(adUnitId).value <= 0f) delay(100)
            }
            adapter.onAdAvailabilityRequestCompleted(plugin.isAdAvailable(adUnitId), plugin.getAdEcpm(adUnitId).value)
        }
    }

    /**
     * Returns false when the SDK is not started or an ad is already playing. The logo position
     * has no use here: the background unit shows no banner.
     */
    fun show(logoPosition: Int): Boolean {
        val plugin = plugin ?: return false
        if (plugin.getAdStatus() != AdStatus.IDLE) return false
        Logger2.d(TAG, "EvtaVio: show at logo position $logoPosition")
        showCpm = plugin.getAdEcpm(adUnitId).value.takeIf { it > 0f }
        started = false
        adapter.onAdRequestStarted()
        plugin.playBackgroundAd(adUnitId)
        return true
    }

    fun pauseAd() {
        plugin?.pauseAd()
    }

    fun resumeAd() {
        plugin?.resumePausedAd()
    }

    fun forceCloseAd() {
        plugin?.stopAd()
    }

    override fun onSDKInitialized(initializationStatus: InitializationStatus) {
        Logger2.d(TAG, "EvtaVio: initialized: $initializationStatus")
        if (initializationStatus == InitializationStatus.FAILED) {
            adapter.onError("init_failed")
        }
    }

    override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence, adPlaybackStatus: AdPlaybackStatus) {
        when (adPlaybackStatus) {
            AdPlaybackStatus.STARTED -> {
                started = true
                adapter.onAdRequestCompleted(adSequence.duration)
                adapter.onAdPlaybackStarted(adSequence.duration, adSequence.duration, showCpm)
            }
            AdPlaybackStatus.RESUMED -> adapter.onAdPlaybackResumed()
            AdPlaybackStatus.SKIPPED -> adapter.onAdPlaybackSkipped()
            AdPlaybackStatus.STOPPED -> adapter.onAdPlaybackStopped()
            // Cancelled before it started (the volume was too low): no ad was loaded for the show.
            AdPlaybackStatus.CANCELED -> if (started) adapter.onAdPlaybackStopped() else adapter.onAdRequestFailed("canceled")
            AdPlaybackStatus.FINISHED -> adapter.onAdPlaybackCompleted()
            // Pauses come with their reason through onAdPlaybackPaused, failures through onAdFailed.
            AdPlaybackStatus.PAUSED, AdPlaybackStatus.FAILED -> {}
        }
    }

    override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
        adapter.onAdPlaybackPaused(pauseReason.name)
    }

    override fun onAdPaid(adEcpm: EvtavioAdEcpm) {
        Logger2.d(TAG, "EvtaVio: paid ${adEcpm.ecpm} ${adEcpm.currency} for ${adEcpm.id}")
    }

    override fun onAdClicked(adUnitId: String) {
        Logger2.d(TAG, "EvtaVio: clicked $adUnitId")
    }

    override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
        when (failureReason) {
            FailureReason.REQUEST_FAILED -> adapter.onAdRequestFailed(failureReason.name)
            FailureReason.PLAYBACK_FAILED -> adapter.onError(failureReason.name)
        }
    }

    override fun onAdDataAvailable(adData: EvtavioAdData) {}
}
