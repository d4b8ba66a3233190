package com.evtavio.sdk

import android.app.Application
import com.evtavio.sdk.AudioTestDevice.waitFor
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.managers.AdUnitIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.AudioServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvtavioPluginTest {
    private lateinit var server: AudioServer
    private val events = mutableListOf<String>()

    private val callback = object : IEvtavioCallback {
        override fun onSDKInitialized(initializationStatus: InitializationStatus) { events += "init $initializationStatus" }
        override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence, adPlaybackStatus: AdPlaybackStatus) {
            events += "$adPlaybackStatus ${adSequence.ids}"
        }
        override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) { events += "paused $pauseReason" }
        override fun onAdPaid(adEcpm: EvtavioAdEcpm) { events += "paid ${adEcpm.ecpm}" }
        override fun onAdClicked(adUnitId: String) { events += "clicked" }
        override fun onAdFailed(adUnitId: String, failureReason: FailureReason) { events += "failed $failureReason" }
        override fun onAdDataAvailable(adData: EvtavioAdData) { events += "data" }
    }

    @Before
    fun setUp() {
        server = AudioServer().start(0)
        AudioTestDevice.setUp(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun initialisesCachesAndPlaysAnAdWithItsTracking() {
        val plugin = EvtavioPlugin.initialize(RuntimeEnvironment.getApplication(), "key-1", false)
        plugin.setCallbacks(callback)
        waitFor("the cached ad") { "acknowledged ad-1" in server.trackingHits }
        assertTrue(plugin.isAdAvailable(AdUnitIds.BACKGROUND))
        assertEquals(2.5f, plugin.getAdEcpm(AdUnitIds.BACKGROUND).value)

        plugin.playBackgroundAd(AdUnitIds.BACKGROUND)
        waitFor("the end of the ad") { "FINISHED [ad-1]" in events }
        waitFor("the complete pixel") { "complete ad-1" in server.trackingHits }

        assertEquals(listOf("init SUCCESS", "STARTED [ad-1]", "paid 2.5", "FINISHED [ad-1]"), events)
        // Pixels are sent each on its own, so they arrive in any order.
        assertEquals(
            setOf("acknowledged", "impression", "start", "banner_view", "first_quartile", "midpoint", "third_quartile", "complete"),
            server.trackingHits.map { it.substringBefore(' ') }.toSet()
        )
        assertEquals(1, server.sessionRequests.size)
        // The cached ad played: no second ad request.
        assertEquals(1, server.adRequests.size)
    }
}
