package ads.audio

import admon.mediation.AdmonMediation
import admon.mediation.TestAdmon
import android.app.Activity
import android.app.Application
import android.media.AudioManager
import com.evtavio.sdk.AudioTestDevice
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.managers.AdUnitIds
import com.evtavio.sdk.AudioTestDevice.server
import com.evtavio.sdk.AudioTestDevice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioControllerTest {
    private lateinit var activity: Activity
    /**
     * Read through the getter on each use because TestAdmon.stop swaps the instance behind
     * AdmonMediation.instance; a reference kept from setUp would point at the stopped one.
     */
    private val mediation get() = AdmonMediation.instance
    private val audio get() = mediation.drasaNo.audioController

    @Before
    fun setUp() {
        AudioTestDevice.setUp(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The mediation reads the volume through the activity.
        val am = activity.getSystemService(AudioManager::class.java)!!
        // With the maximum of 15 that the low-volume test assumes, this sets 7, about 47 %, well
        // above the 10 % limit in TestAdmon's mediated runtime that that test goes under.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
        TestAdmon.start(activity)
        // EvtaVio is ready once its session gives the ad unit's eCPM.
        waitFor("both networks ready") {
            audio.oblatecController.isAdAvailable() && EvtavioPlugin.getInstance().getAdEcpm(AdUnitIds.BACKGROUND).value > 0f
        }
        // Cleared only after the wait, so the entries from startup and loading are gone and counts
        // such as the single failure entry below see only the test's own calls.
        TestAdmon.audioEvents.clear()
        TestAdmon.tracked.clear()
    }

    @After
    fun tearDown() {
        TestAdmon.stop()
        AudioTestDevice.resetSdk()
    }

    /** The game on a trigger screen, back from the background: the show conditions are checked at once. */
    private fun onTriggerScreen() {
        mediation.onAction("""{"action":"onScreenChange","currScreen":"puzzle_screen","puzzleNum":1,"soundStatus":true}""")
        mediation.onAppPause()
        mediation.onAppResume(true)
    }

    /**
     * Takes the newest server hit that starts with "start " and returns what follows its first
     * space; last throws NoSuchElementException while no start hit has arrived.
     */
    private fun playedAd(): String = server.trackingHits.last { it.startsWith("start ") }.substringAfter(' ')

    @Test
    fun leavingTheTriggerScreenForceClosesThePlayingAd() {
        onTriggerScreen()
        waitFor("the audio ad to show") { "displayed" in TestAdmon.audioEvents }
        // Moving to "shop" as a full screen, not a popup, leaves the trigger screen while the ad
        // is still playing.
        mediation.onAction("""{"action":"onScreenChange","currScreen":"shop","isPopup":false}""")
        waitFor("the audio ad to close") { "closed" in TestAdmon.audioEvents }
        assertTrue(TestAdmon.tracked.any { it.startsWith("audio ad_force_close") })
        assertTrue("audio stopped evtavio" in TestAdmon.tracked)
        // The stop hit must carry the same identifier as the start hit of the ad that played,
        // which is why the expected line is built from playedAd.
        waitFor("the stop pixel") { "stop ${playedAd()}" in server.trackingHits }
    }

    @Test
    fun aBlockedCheckTracksItsReasonOnceAndShowsNothing() {
        // Few words left on the puzzle: no audio ad.
        mediation.onAction("""{"action":"onScreenChange","currScreen":"puzzle_screen","puzzleNum":1,"soundStatus":true,"puzzleClearThresholdStatus":true}""")
        // Compared as a whole string, so the reason code must match digit for digit.
        val failure = "audio ad_trigger fail 0_0_0_0_0_1_0_0_0_0_0_0"
        mediation.onAppPause()
        mediation.onAppResume(true)
        waitFor("the check") { failure in TestAdmon.tracked }
        // The same main reason again is not tracked again.
        mediation.onAppPause()
        mediation.onAppResume(true)
        // The second check has no event to wait on, so the test lets one second of wall time pass
        // before counting.
        val checked = System.currentTimeMillis() + 1000
        waitFor("the second check") { System.currentTimeMillis() > checked }
        // Exactly one entry over both checks: the repeated reason added nothing.
        assertEquals(1, TestAdmon.tracked.count { it == failure })
        // No toasterStart call means no ad was started for either check.
        assertTrue(TestAdmon.audioEvents.none { it.startsWith("toasterStart") })
    }

    @Test
    fun atLowVolumeOblatecIsShownWhateverTheCpm() {
        // 1 of 15: under the mediated layer's 10 % sound limit.
        activity.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        onTriggerScreen()
        waitFor("the audio ad to show") { "displayed" in TestAdmon.audioEvents }
        assertTrue("audio view_request oblatec" in TestAdmon.tracked)
        // Only the exact evtavio view_request entry is ruled out; other evtavio entries may still
        // be tracked.
        assertTrue(TestAdmon.tracked.none { it == "audio view_request evtavio" })
        // Leaving the screen closes it, so the next ad can load.
        mediation.onAction("""{"action":"onScreenChange","currScreen":"shop","isPopup":false}""")
        waitFor("the audio ad to close") { "closed" in TestAdmon.audioEvents }
    }
}
