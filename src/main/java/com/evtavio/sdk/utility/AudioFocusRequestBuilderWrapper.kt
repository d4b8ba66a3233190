/*
 * Hides the creation of an AudioFocusRequest.Builder behind IAudioFocusRequestBuilder; the
 * returned builder still needs build().
 */
package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

class AudioFocusRequestBuilderWrapper : IAudioFocusRequestBuilder {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder {
        // Asks for transient focus, meaning a short hold, and needs API 26 or later on the device.
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(listener)
    }
}
