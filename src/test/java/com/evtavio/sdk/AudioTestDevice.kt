package com.evtavio.sdk

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleInitializer
import evtavio.EvtaVioAdManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AudioServer
import java.time.Duration

/**
 * The device as audio ads need it: online on a validated Wi-Fi network, media volume at half, the
 * process lifecycle following the activities, and
 * the ad network's server. The SDK is a singleton that keeps the session it got, so one server
 * serves every test. [waitFor] runs the main looper in small steps while the SDK's network calls
 * run on their threads.
 */
object AudioTestDevice {
    val server: AudioServer by lazy { AudioServer().start(0) }

    fun setUp(context: Context) {
        // Set before the SDK starts, which reads the session URL once; another test may have
        // pointed it at a server of its own.
        System.setProperty(AudioServer.SESSION_URL_PROPERTY, server.baseUrl() + "/v1/")
        // Robolectric creates no manifest providers: the one that hooks the process lifecycle to
        // the activities is started by hand, as the system would at app start.
        Robolectric.setupContentProvider(ProcessLifecycleInitializer::class.java, "in.mellavo.wordtrip.association.lifecycle-process")
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val am = context.getSystemService(AudioManager::class.java)!!
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
    }

    /**
     * Releases the SDK and forgets it, as a process end would: it holds the context (and so the
     * network and volume) of the test that started it, and Robolectric gives each test new ones.
     */
    fun resetSdk() {
        EvtavioPlugin.getInstance().release()
        EvtavioPlugin::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        EvtaVioAdManager::class.java.getDeclaredField("plugin").apply { isAccessible = true }.set(EvtaVioAdManager, null)
    }

    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
