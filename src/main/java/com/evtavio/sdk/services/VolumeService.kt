package com.evtavio.sdk.services

import android.media.AudioManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlin.math.ceil

/**
 * The media volume as a fraction of its maximum, from 0 to 1.
 */
class VolumeService(private val audioManager: AudioManager, private val amDebug: IAMDebug) {
    val currentVolume: Float
        get() = try {
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            if (max > 0) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max else 0f
        } catch (e: Exception) {
            amDebug.log("Failed to read the volume: ${e.message}")
            0f
        }

    /**
     * Raises the media volume to at least the given fraction; a higher volume is left as it is.
     */
    fun setMinVolume(minVolume: Float) {
        try {
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val target = ceil(minVolume * max).toInt().coerceIn(0, max)
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < target) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI)
            }
        } catch (e: Exception) {
            amDebug.log("Failed to raise the volume: ${e.message}")
        }
    }
}
