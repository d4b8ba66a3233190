package config

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.mediation.AppConfig
import android.app.Activity
import android.app.Application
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
    private class GameConfig : AppConfig() {
        override fun getExperimentVariant(experimentName: String) = 0
        override fun hasConsent() = true
        override fun isSubscriber() = false
        override fun getRuntime(runtimeKey: String) = ""
        override fun gameId() = 42
        override fun syncId() = "sync-1"
        override fun walletBalance() = 0
        override fun trackingId() = "tr-1"
        override fun userHashParams() = ""
        override fun totalIAPAmount() = 0.0
        override fun logException(exception: Exception) {}
        override fun trackCounter(category: String, action: String, label: String, subLabel: String, testName: String, testValue: String, eventCategory: String) {}
        override fun installTimestamp() = 0L
        override fun purchaseTimestamp() = 0L
    }

    private val server = ConfigServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun downloadsTheConfigAndTheNextStartLoadsItFromTheCache() {
        ActivityHolder.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        AdmonMediation.instance.admonConfig = GameConfig()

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
