/*
 * Builds an EvtavioPluginManager by hand, with background mode enabled in its settings and a
 * permission utility that always denies background permission. Setting callbacks must then deliver
 * exactly one FAILED initialisation status. The other constructor arguments are real objects built
 * on the Robolectric application context. The status list is asserted right after setCallbacks
 * returns with no looper idling, so the status has been delivered by then.
 */
package com.evtavio.sdk.managers

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IPermissionUtility
import com.evtavio.sdk.utility.AMDebug
import com.evtavio.sdk.utility.AdvertisingIdUtility
import com.evtavio.sdk.utility.RegulatoryService
import com.evtavio.sdk.utility.SharedPreferencesUtility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvtavioPluginManagerTest {
    @Test
    fun backgroundModeWithoutThePermissionReportsAFailedInitialisation() {
        val context: Context = RuntimeEnvironment.getApplication()
        val debug = AMDebug()
        val settings = EvtavioSettings().apply { apiKey = "key-1"; backgroundModeEnabled = true }
        val noPermission = object : IPermissionUtility {
            // Only the background check is overridden, and its false answer meets the
            // backgroundModeEnabled flag set in the settings above.
            override fun hasBackgroundPermission(context: Context) = false
        }
        val manager = EvtavioPluginManager(
            context, ExoPlayerView(context), Handler(Looper.getMainLooper()), debug, noPermission, true,
            RegulatoryService(context), AdPauseManager(), "device", NetworkModule(context, debug), "10.1.0",
            settings, AdvertisingIdUtility(settings, debug), SharedPreferencesUtility(context), null
        )
        val statuses = mutableListOf<InitializationStatus>()
        // Every other callback is left empty, so the assertion sees initialisation statuses only.
        manager.setCallbacks(object : IEvtavioCallback {
            override fun onSDKInitialized(initializationStatus: InitializationStatus) { statuses += initializationStatus }
            override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence, adPlaybackStatus: AdPlaybackStatus) {}
            override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {}
            override fun onAdPaid(adEcpm: EvtavioAdEcpm) {}
            override fun onAdClicked(adUnitId: String) {}
            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {}
            override fun onAdDataAvailable(adData: EvtavioAdData) {}
        })
        // A single FAILED entry: the status is reported once and nothing follows it within this
        // call.
        assertEquals(listOf(InitializationStatus.FAILED), statuses)
    }
}
