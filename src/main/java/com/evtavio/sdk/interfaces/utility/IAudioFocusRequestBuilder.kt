/*
 * Attaches an audio focus change listener and returns the platform AudioFocusRequest.Builder so
 * calls can be chained.
 */
package com.evtavio.sdk.interfaces.utility

import android.media.AudioFocusRequest
import android.media.AudioManager

interface IAudioFocusRequestBuilder {
    fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder
}
