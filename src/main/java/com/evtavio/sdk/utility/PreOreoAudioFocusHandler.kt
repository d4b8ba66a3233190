/*
 * Handles audio focus before Android O through the older AudioManager calls. These take the
 * listener, stream type and gain directly and keep no request object.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

internal class PreOreoAudioFocusHandler(private val audioManager: AudioManager?)
    : IAudioFocusHandler
{

    override fun requestAudioFocus(
        focusChangeListener: AudioManager.OnAudioFocusChangeListener?,
        streamType: Int,
        focusGain: Int
    ): Int {
        // A missing audio manager or listener returns AUDIOFOCUS_REQUEST_FAILED without calling
        // the system.
        return if(audioManager == null || focusChangeListener == null)
            AudioManager.AUDIOFOCUS_REQUEST_FAILED
        else
            audioManager.requestAudioFocus(focusChangeListener, streamType, focusGain)
    }

    override fun abandonAudioFocus(
        focusChangeListener: AudioManager.OnAudioFocusChangeListener?
    ): Int {

        // Abandoning identifies the focus holder by listener, so it must be the same listener used
        // when requesting.
        return if(audioManager == null || focusChangeListener == null)
            AudioManager.AUDIOFOCUS_REQUEST_FAILED
        else
            audioManager.abandonAudioFocus(focusChangeListener)
    }
}
