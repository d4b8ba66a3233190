package admon.mediation

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.ads.listener.AdEventListener
import app.util2.AdmonAdUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmonMediationTest {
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

    private val events = mutableListOf<Pair<String, List<Any?>>>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun named(name: String) = events.filter { it.first == name }

    @Test
    fun initializesTheMediationAndItsFormatsReportTheirEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHolder.setActivity(activity)
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdEventListener::class.java)) { _, method, args ->
            events.add(method.name to (args?.toList() ?: listOf()))
            null
        } as AdEventListener
        val mediation = AdmonMediation.instance
        mediation.setCallbacks(listener, null, null)

        mediation.initialize(GameConfig())
        idle()
        assertEquals(1, named("onInitialized").size)

        assertTrue(mediation.mediation.showBanner())
        assertTrue(mediation.mediation.isInterstitialAvailable())
        assertTrue(mediation.mediation.showInterstitial())
        idle()
        assertEquals(1, named("onInterstitialAdHidden").size)

        assertTrue(mediation.mediation.isRewardedVideoAvailable())
        assertTrue(mediation.mediation.showRewardedVideo())
        idle()
        // The stand-in's ad closes as soon as it shows: too early for the reward.
        assertEquals(listOf(false), named("onRewardedVideoAdHidden").map { it.second[1] })
        assertTrue(named("onAdRevenuePaid").map { (it.second[0] as AdInfo).adPlacement }.containsAll(listOf("BANNER", "INTERSTITIAL", "REWARDED")))
        assertFalse(mediation.mediation.isPlacementPlaying())

        // The history store keeps the banner's impression and a new day's puzzle clear.
        val history = mediation.featureController.historicalClient
        val today = AdmonAdUtils.midnightTimestamp
        runBlocking { history.getHistoricDataStore()!!.upsertUserWalletBalance(100, today - 86_400_000) }
        mediation.onAction("""{"action":"onPuzzleClear","puzzleTime":30,"puzzleType":"daily"}""")
        val deadline = System.currentTimeMillis() + 5000
        while ((history.getRecordCountForAdType(2) == 0 || history.getDauDaysLastNDays(today, today) == 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(1, history.getRecordCountForAdType(2))
        assertEquals(1, history.getDauDaysLastNDays(today, today))
    }
}
