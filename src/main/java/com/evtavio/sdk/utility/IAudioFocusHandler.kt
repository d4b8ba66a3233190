/*
 * Abstracts requesting and abandoning audio focus; requests default to the music stream with
 * transient gain, and both calls return an Int result.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

interface IAudioFocusHandler {
    fun abandonAudioFocus(focusChangeListener: AudioManager.OnAudioFocusChangeListener?): Int
    fun requestAudioFocus(
        focusChangeListener: AudioManager.OnAudioFocusChangeListener?,
        streamType: Int = AudioManager.STREAM_MUSIC,
        focusGain: Int = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
    ): Int
}
