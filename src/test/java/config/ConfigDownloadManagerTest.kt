/*
 * Checks the mediation's config round trip under Robolectric with a plain Application. Each test
 * instance starts a config server, and the server is stopped after the test together with
 * TestAdmon. The first initialize downloads the config and writes it to a file, which the test
 * polls for up to five seconds. A second initialize then takes its banner ad units from that
 * cached file, and ConfigDownloadManager reads its runtime arrays from the same cache.
 */
package config

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.mediation.TestAdmon
import android.app.Activity
import android.app.Application
import app.notif.AdmonAppConfig
import app.util2.FileIo
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.ConfigServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigDownloadManagerTest {
    private val server = ConfigServer.start()

    @After
    fun stop() {
        TestAdmon.stop()
        server.stop()
    }

    @Test
    fun theMediationDownloadsItsConfigAndTheNextStartLoadsItFromTheCache() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // First start: nothing cached yet, so the ad units are the game's defaults; the download saves the config.
        ActivityHolder.setActivity(activity)
        TestAdmon.stop()
        AdmonMediation.instance.initialize(AdmonAppConfig())
        // Before anything is cached, the banner ad units do not include the value the cached
        // config later supplies.
        assertFalse(AdmonMediation.instance.mediation.mediationConfig.bannerAdUnit.contains("banner-base-default"))
        val fileName = ConfigDownloadManager().getConfigFileName()
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms until the file has content or 5000 ms pass; running out of time does
        // not fail here, but the assertions below do.
        while (FileIo.readFile(fileName).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // Next start: the cached copy is loaded and gives the ad units.
        TestAdmon.stop()
        AdmonMediation.instance.initialize(AdmonAppConfig())
        assertEquals(listOf("banner-base-default"), AdmonMediation.instance.mediation.mediationConfig.bannerAdUnit)
        val cached = ConfigDownloadManager().apply { loadRuntime() }
        // The "videos" runtime array yields one object, whose "order" field is the string "a".
        assertEquals(listOf(JsonPrimitive("a")), cached.getRuntimeArray("videos")!!.map { it.jsonObject["order"] })
        // A key absent from the runtime section gives null instead of an empty array.
        assertNull(cached.getRuntimeArray("missing"))
    }
}
