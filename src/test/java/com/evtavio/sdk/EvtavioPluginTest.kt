/*
 * Plays background audio ads through EvtavioPlugin against AudioTestDevice's shared server,
 * checking the callbacks and the tracking pixels. setUp prepares the device, brings an activity to
 * the foreground and notes how many sessions the server has served. It then initialises the plugin
 * and waits until the session has given the background ad unit an eCPM. Callbacks land in events
 * as short strings of status and ad ids, and playingAd starts an ad and returns its ids from the
 * STARTED entry. tearDown stops recording before releasing the SDK, so callbacks fired during
 * release never reach the list.
 */
package com.evtavio.sdk

import android.app.Activity
import android.app.Application
import com.evtavio.sdk.AudioTestDevice.server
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvtavioPluginTest {
    private val events = mutableListOf<String>()
    private var listening = true
    private lateinit var plugin: EvtavioPlugin
    /**
     * The server is shared across tests, so session counts are compared against this snapshot
     * rather than zero.
     */
    private var sessionsBefore = 0

    private val callback = object : IEvtavioCallback {
        override fun onSDKInitialized(initializationStatus: InitializationStatus) { record("init $initializationStatus") }
        override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence, adPlaybackStatus: AdPlaybackStatus) {
            // Recorded as the status followed by the sequence's ids joined with ", ". playingAd
            // splits this text at the first space.
            record("$adPlaybackStatus ${adSequence.ids.joinToString()}")
        }
        override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) { record("paused $pauseReason") }
        override fun onAdPaid(adEcpm: EvtavioAdEcpm) { record("paid ${adEcpm.ecpm}") }
        override fun onAdClicked(adUnitId: String) { record("clicked") }
        override fun onAdFailed(adUnitId: String, failureReason: FailureReason) { record("failed $failureReason") }
        override fun onAdDataAvailable(adData: EvtavioAdData) { record("data") }
    }

    private fun record(event: String) {
        if (listening) events += event
    }

    @Before
    fun setUp() {
        AudioTestDevice.setUp(RuntimeEnvironment.getApplication())
        // The app in the foreground: audio ads play only then.
        Robolectric.buildActivity(Activity::class.java).setup()
        sessionsBefore = server.sessionRequests.size
        plugin = EvtavioPlugin.initialize(RuntimeEnvironment.getApplication(), "key-1", false)
        plugin.setCallbacks(callback)
        // Ready once its session gives the ad unit's eCPM.
        waitFor("the session") { plugin.getAdEcpm(AdUnitIds.BACKGROUND).value > 0f }
    }

    @After
    fun tearDown() {
        listening = false
        AudioTestDevice.resetSdk()
    }

    private fun playingAd(): String {
        plugin.playBackgroundAd(AdUnitIds.BACKGROUND)
        waitFor("the ad to start") { events.any { it.startsWith("STARTED") } }
        // substringAfter(' ') drops the status word and keeps the ids that later events and pixels
        // are matched on.
        return events.first { it.startsWith("STARTED") }.substringAfter(' ')
    }

    @Test
    fun playsAnAdWithItsCallbacksAndTracking() {
        // The 2.5 here and the "paid 2.5" below tie the paid callback to the eCPM the session
        // gave.
        assertEquals(2.5f, plugin.getAdEcpm(AdUnitIds.BACKGROUND).value)
        val ad = playingAd()
        waitFor("the end of the ad") { "FINISHED $ad" in events }
        waitFor("the complete pixel") { "complete $ad" in server.trackingHits }

        // Init events are left out; the playback events must come in exactly this order.
        assertEquals(listOf("STARTED $ad", "paid 2.5", "FINISHED $ad"), events.filter { !it.startsWith("init") })
        // Pixels are sent each on its own, so they arrive in any order.
        assertEquals(
            setOf("impression", "start", "banner_view", "first_quartile", "midpoint", "third_quartile", "complete"),
            server.trackingHits.filter { it.endsWith(" $ad") && !it.startsWith("acknowledged") }.map { it.substringBefore(' ') }.toSet()
        )
        // Exactly one new session for this test, so playing the ad made no further session
        // requests.
        assertEquals(sessionsBefore + 1, server.sessionRequests.size)
    }

    @Test
    fun pausesResumesSkipsAndStops() {
        val ad = playingAd()
        plugin.pauseAd()
        // Checked without waiting, so the pause and resume callbacks are delivered before those
        // calls return.
        assertTrue("paused PauseMethodCalled" in events)
        plugin.resumePausedAd()
        assertTrue("RESUMED $ad" in events)
        // Skippable two seconds in.
        waitFor("the skip") { plugin.skipAd(); "SKIPPED $ad" in events }
        waitFor("the skip pixel") { "skip $ad" in server.trackingHits && "pause $ad" in server.trackingHits && "resume $ad" in server.trackingHits }

        // Cleared so that playingAd picks up the STARTED of the next ad, not the first.
        events.clear()
        val next = playingAd()
        plugin.stopAd()
        // The stop callback is also checked at once, without waiting.
        assertTrue("STOPPED $next" in events)
    }
}
