/*
 * Reads device facts for the mediation from the activity that ActivityHolder holds: memory, music
 * volume, connectivity, tablet size and screen size. Each value is read afresh on every call. With
 * no activity, every value falls back to 0 or false. The @get:JvmName properties give Java callers
 * the same values under names that do not clash with the get methods.
 */
package app.util2

import admon.mediation.ActivityHolder
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The device's state for the mediation, read through the held activity. Memory is in MiB.
 */
object DeviceMemory {
    val instance: DeviceMemory
        get() = this

    /**
     * Null until an activity is held, which is what sends every reader to its fallback.
     */
    private val context: Context?
        get() = ActivityHolder.instance.activity

    @get:JvmName("availableMemoryValue")
    val availableMemory: Long
        get() = getAvailableMemory()

    @get:JvmName("deviceVolumePercentageValue")
    val deviceVolumePercentage: Int
        get() = getDeviceVolumePercentage()

    @get:JvmName("isOnlineValue")
    val isOnline: Boolean
        get() = isOnline()

    @get:JvmName("isTabletValue")
    val isTablet: Boolean
        get() = isTablet()

    /**
     * The screen's size in pixels.
     */
    val screenHeight: Int
        get() = context?.resources?.displayMetrics?.heightPixels ?: 0

    val screenWidth: Int
        get() = context?.resources?.displayMetrics?.widthPixels ?: 0

    private fun memoryInfo(): ActivityManager.MemoryInfo? {
        // No activity, or no ActivityManager, gives null, so both memory getters return 0.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
    }

    /**
     * Bytes are divided by 0x100000 and rounded down to whole MiB, so 3221225472 bytes gives 3072.
     */
    fun getAvailableMemory(): Long = (memoryInfo()?.availMem ?: 0L) / 0x100000L

    fun getTotalMemory(): Long = (memoryInfo()?.totalMem ?: 0L) / 0x100000L

    fun getDeviceVolumePercentage(): Int {
        val audio = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Percent of the music stream's maximum, rounded down, so 7 of 15 gives 46. A maximum of 0
        // or less returns 0 instead of dividing.
        return if (max <= 0) 0 else audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max
    }

    fun isOnline(): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isTablet(): Boolean {
        val layout = context?.resources?.configuration?.screenLayout ?: return false
        // The masked size is compared with LARGE, so large and xlarge screens count as tablets.
        return (layout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}

typealias DeviceInfo = DeviceMemory
