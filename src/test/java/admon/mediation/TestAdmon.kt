package admon.mediation

import android.app.Activity
import app.ads.listener.AudioAdListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The mediation as the tests start it. AdmonMediation is one per process, and Robolectric keeps it
 * across tests and test classes: [start] initializes it with this configuration (once, or again
 * after [stop] or after another test's configuration), and [stop] ends it as a process would end,
 * the app going to the background first, so the next start gets a new one.
 */
object TestAdmon {
    /** The tracking calls, as their action, label, test name and value, e.g. "audio init_callback success evtavio". */
    val tracked = CopyOnWriteArrayList<String>()
    /** The audio listener's calls, as "name args". */
    val audioEvents = CopyOnWriteArrayList<String>()

    val experiments = mutableMapOf(
        "admon_selrorel" to 1,
        "admon_audio_mediation" to 1
    )
    val runtimes = mutableMapOf(
        // Audio surfacing: on for payers and non-payers from puzzle 0, three ads a puzzle, no
        // cooldowns, a 1 s countdown, sound switch on, logo variant 1.
        "admon_audio_var1" to "1:1_1:0:3:0:0_0_0:0_0_0:0:0:0:1:1:0_0:1:game:0:-1:0",
        // Audio mediated layer: both networks, volume above 10 %, retry on load fail, EvtaVio at
        // 0.5 and above, mediation logic on.
        "admon_audio_mediation_var1" to "1_1_1:10:20:1.1:3:1:1:0.5:1"
    )
    val triggerScreens = arrayOf("puzzle_screen")

    val config = object : AppConfig() {
        override fun getExperimentVariant(experimentName: String) = experiments[experimentName] ?: 0
        override fun hasConsent() = true
        override fun isSubscriber() = false
        override fun getRuntime(runtimeKey: String) = runtimes[runtimeKey] ?: ""
        override fun gameId() = 42
        override fun syncId() = "sync-1"
        override fun walletBalance() = 0
        override fun trackingId() = "tracking-1"
        override fun userHashParams() = ""
        override fun totalIAPAmount() = 0.0
        override fun installTimestamp() = 0L
        override fun purchaseTimestamp() = 0L
        override fun logException(exception: Exception) {}
        override fun trackCounter(category: String, action: String, label: String, subLabel: String, testName: String, testValue: String, eventCategory: String) {
            tracked += listOf(action, label, testName, testValue).filter { it.isNotEmpty() }.joinToString(" ")
        }
        override fun featureSelroRelEnabled() = true
        override fun getAudioTriggerScreens(): Array<String> = triggerScreens
    }

    val audioListener = object : AudioAdListener {
        override fun onAudioAdLoaded() { audioEvents += "loaded" }
        override fun onAudioAdDisplayed() { audioEvents += "displayed" }
        override fun onAudioAdClosed() { audioEvents += "closed" }
        override fun updateSelroRelGameSideRuntime(runtimeData: String) { audioEvents += "gameRuntime $runtimeData" }
        override fun showAudioAdToasterOnStart(currentAd: Int, totalAds: Int) { audioEvents += "toasterStart $currentAd $totalAds" }
        override fun showAudioAdToasterOnEnd(adCount: Int) { audioEvents += "toasterEnd $adCount" }
    }

    fun start(activity: Activity) {
        ActivityHolder.setActivity(activity)
        if (AdmonMediation.instance.isInitialized && AdmonMediation.instance.admonConfig !== config) stop()
        val mediation = AdmonMediation.instance
        if (mediation.isInitialized) return
        mediation.setCallbacks(null, null, audioListener)
        // A player on puzzle 1, as the game reports before the mediation starts.
        mediation.setPuzzleNum(1)
        mediation.initialize(config)
    }

    fun stop() {
        AdmonMediation.instance.onAppPause()
        val lazy = AdmonMediation::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        val fresh = AdmonMediation::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, fresh)
    }
}
