/*
 * Relays events from the ad, playback, clickthrough and UI managers to the registered
 * IEvtavioCallback observers. The init block adds the listener lambdas stored in this class's
 * fields to each manager that is present, and unsubscribeInternalCallbacks removes those same
 * stored instances. The last SDK initialization status is kept so that observers subscribing later
 * still receive onSDKInitialized.
 */
package com.evtavio.sdk.managers

import android.graphics.Bitmap

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.EvtavioBannerData
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Forwards internal manager events to public IEvtavioCallback observers. Each manager is
 * nullable, so its events are simply never wired when it is absent.
 */
internal class CallbackManager(

    private val amDebug: IAMDebug,

    // Bellow managers are needed for callback subscription
    private val playbackManager: IPlaybackManager?,

    private val adManager: AdManager?,

    private val evtavioSettings: EvtavioSettings,

    private val clickthroughManager: ClickthroughManager?,

    private val adUiManager: UiManager?

) {

    /**
     * Duplicates are not filtered, so an observer added twice is notified twice.
     */
    private val publicCallbacks: MutableList<IEvtavioCallback> = mutableListOf()

    /**
     * Stays null until fireOnSDKInitializedCallback first runs; it is then replayed to each new
     * subscriber.
     */
    private var lastInitializationStatus: InitializationStatus? = null

    fun fireOnSDKInitializedCallback(status: InitializationStatus) {
        lastInitializationStatus = status
        // One try covers the whole loop, so if an observer throws, the error is logged and the
        // observers after it are not called.
        try {
            publicCallbacks.forEach {
                it.onSDKInitialized(status)
            }
        } catch (e: Exception) {
            amDebug.log("Caught error while invoking (publicCallback.onSDKInitialized): $e")
        }
    }

    internal fun subscribePublicCallback(observer: IEvtavioCallback) {
        publicCallbacks.add(observer)
        // If the SDK has already reported its status, the new observer gets it at once, inside its
        // own try.
        lastInitializationStatus?.also { parameter ->
            try {
                observer.onSDKInitialized(parameter)
            } catch (e: Exception) {
                amDebug.log("Caught error while invoking delayed (publicCallback.onSDKInitialized): $e")
            }
        }
    }

    /**
     * Only detaches a public observer; the internal manager listeners stay attached until
     * unsubscribeInternalCallbacks runs.
     */
    internal fun unsubscribeCallbacks(observer: IEvtavioCallback) {
        publicCallbacks.remove(observer)
    }

    internal fun unsubscribeInternalCallbacks() {
        adManager?.onAdCycleStatusChanged?.remove(onAdCycleStatusChanged)

        adManager?.onAdCycleFail?.remove(onAdFailed)

        playbackManager?.onAdPlaybackStarted?.remove(onAdPaid)

        playbackManager?.onAdPaused?.remove(adPausedListener)

        playbackManager?.onAdResume?.remove(adResumeListener)

        clickthroughManager?.onClickthroughPerformed?.remove(clickthroughPerformedListener)

        adUiManager?.onBannerContentDisplayed?.remove(onBannerContentDisplayedListener)
    }

    /**
     * When the ad manager has no sequence, observers get a placeholder sequence with no ads and a
     * zero value.
     */
    private var onAdCycleStatusChanged: (AdPlaybackStatus, EvtavioAdSequence?) -> Unit = { newStatus, adSequence ->
        publicCallbacks.forEach {
            it.onAdPlaybackStatusChanged(
                adSequence ?: EvtavioAdSequence("no ad unit available", listOf(), 0f),
                newStatus
            )
        }
    }

    /**
     * A pause is first reported as a PAUSED status change, then as onAdPlaybackPaused with its
     * reason.
     */
    private val adPausedListener: (PauseAdEnum) -> Unit = { pauseReason ->
        onAdCycleStatusChanged(AdPlaybackStatus.PAUSED, adManager?.adSequence)

        publicCallbacks.forEach {
            it.onAdPlaybackPaused(pauseReason)
        }
    }

    private val adResumeListener: () -> Unit = {
        onAdCycleStatusChanged(AdPlaybackStatus.RESUMED, adManager?.adSequence)
    }

    /**
     * Ads with an eCPM of zero or less are not reported. Otherwise the value is divided by
     * 1,000,000, so a stored 2,500,000 becomes 2.5.
     */
    private val onAdPaid: (InternalAudioAd) -> Unit = { audioAd ->
        if (audioAd.ecpm.value > 0)
            publicCallbacks.forEach {
                it.onAdPaid(
                    EvtavioAdEcpm(
                        audioAd.adUnitId,
                        audioAd.id,
                        audioAd.ecpm.value / (1000 * 1000).toFloat(),
                        audioAd.ecpm.currency
                    )
                )
            }
    }

    /**
     * A null URL produces no onAdClicked call for any observer.
     */
    private val clickthroughPerformedListener: (String?) -> Unit = { clickthroughUrl: String? ->
        publicCallbacks.forEach {
            clickthroughUrl?.also { url -> it.onAdClicked(url) }
        }
    }

    private val onAdFailed: (String, FailureReason) -> Unit = { adUnitId: String, reason: FailureReason ->
        publicCallbacks.forEach {
            it.onAdFailed(adUnitId, reason)
        }
    }

    /**
     * Banner data is forwarded only in background mode and only while the ad manager holds a
     * sequence. Otherwise it is dropped.
     */
    private val onBannerContentDisplayedListener: (String, String, Boolean, Bitmap?, String?) -> Unit = { adUnitId: String,
                                                                      audioAdId: String,
                                                                      sendView: Boolean,
                                                                      adImage: Bitmap?,
                                                                      clickthroughUrl: String? ->
        if (evtavioSettings.backgroundModeEnabled && adManager?.adSequence != null) {
            publicCallbacks.forEach {
                it.onAdDataAvailable(
                    EvtavioAdData(
                        adUnitId,
                        audioAdId,
                        EvtavioBannerData(sendView,
                            adImage,
                            clickthroughUrl)
                    )
                )
            }
        }
    }

    /**
     * This block must stay below the listener fields. Kotlin runs initializers in source order, so
     * moving it higher would register listeners that are not yet initialized.
     */
    init {
        adManager?.onAdCycleStatusChanged?.add(onAdCycleStatusChanged)

        adManager?.onAdCycleFail?.add(onAdFailed)

        playbackManager?.onAdPlaybackStarted?.add(onAdPaid)

        playbackManager?.onAdPaused?.add(adPausedListener)

        playbackManager?.onAdResume?.add(adResumeListener)

        clickthroughManager?.onClickthroughPerformed?.add(clickthroughPerformedListener)

        adUiManager?.onBannerContentDisplayed?.add(onBannerContentDisplayedListener)
    }
}
