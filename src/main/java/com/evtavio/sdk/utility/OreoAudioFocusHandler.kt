/*
 * Requests and releases audio focus on Android O and later through a single AudioFocusRequest kept
 * in a field. requestAudioFocus builds that request once, with the listener from the first
 * successful call, and reuses it on later calls. abandonAudioFocus therefore fails until a request
 * has been built.
 */
package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

@RequiresApi(Build.VERSION_CODES.O)
internal class OreoAudioFocusHandler(
    private val audioManager: AudioManager?,
    private val audioFocusRequestBuilder: IAudioFocusRequestBuilder
) : IAudioFocusHandler {

    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * streamType and focusGain are not used here; whatever the injected builder was configured
     * with applies.
     */
    override fun requestAudioFocus(
        focusChangeListener: AudioManager.OnAudioFocusChangeListener?,
        streamType: Int,
        focusGain: Int
    ): Int {
        return if (audioManager == null || focusChangeListener == null) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED
        } else {
            try {
                if (audioFocusRequest == null) {
                    audioFocusRequest = audioFocusRequestBuilder
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build()
                }

                // Any exception from building or requesting, not only a security exception, is
                // reported as AUDIOFOCUS_REQUEST_FAILED.
                audioManager.requestAudioFocus(audioFocusRequest!!)
            } catch (securityException: Exception) {
                AudioManager.AUDIOFOCUS_REQUEST_FAILED
            }
        }
    }

    /**
     * The listener argument is ignored; the stored request, which carries its own listener, is the
     * one abandoned.
     */
    override fun abandonAudioFocus(
        focusChangeListener: AudioManager.OnAudioFocusChangeListener?
    ): Int {

        if (audioManager == null || audioFocusRequest == null)
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED

        return try {
            return audioManager.abandonAudioFocusRequest(audioFocusRequest!!)
        } catch (securityException: Exception) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED
        }

    }
}
