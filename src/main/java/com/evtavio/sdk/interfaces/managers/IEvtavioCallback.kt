package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * What the SDK tells the app: initialisation, each change of an ad sequence's playback, pauses,
 * the revenue of an ad that started, clicks, failures and, in background mode, the banner data.
 */
interface IEvtavioCallback {
    fun onSDKInitialized(initializationStatus: InitializationStatus)
    fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence, adPlaybackStatus: AdPlaybackStatus)
    fun onAdPlaybackPaused(pauseReason: PauseAdEnum)
    fun onAdPaid(adEcpm: EvtavioAdEcpm)
    fun onAdClicked(adUnitId: String)
    fun onAdFailed(adUnitId: String, failureReason: FailureReason)
    fun onAdDataAvailable(adData: EvtavioAdData)
}
