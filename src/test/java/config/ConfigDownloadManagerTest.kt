package config

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import android.app.Activity
import android.app.Application
import app.notif.AdmonAppConfig
import app.util2.FileIo
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
    fun stop() = server.stop()

    @Test
    fun downloadsTheConfigAndTheNextStartLoadsItFromTheCache() {
        ActivityHolder.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        AdmonMediation.instance.admonConfig = AdmonAppConfig(true)

        // First start: nothing cached yet, so the mediation gets no config; the download saves it.
        val first = ConfigDownloadManager()
        first.initialize()
        assertTrue(first.config.isEmpty())
        val deadline = System.currentTimeMillis() + 5000
        while (FileIo.readFile(first.getConfigFileName()).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // Next start: the cached copy is loaded and reaches the mediation's ad units.
        val next = ConfigDownloadManager()
        next.initialize()
        assertEquals(listOf(JsonPrimitive("a")), next.getRuntimeArray("videos")!!.map { it.jsonObject["order"] })
        assertNull(next.getRuntimeArray("missing"))
        val mediationConfig = MediationConfig()
        mediationConfig.updateConfig(next)
        mediationConfig.updateSessionConfig(null)
        assertEquals(listOf("banner-default"), mediationConfig.bannerAdUnit)
        assertEquals(listOf("rv-backfill-default"), mediationConfig.rvBackfillAdUnit)
    }
}
