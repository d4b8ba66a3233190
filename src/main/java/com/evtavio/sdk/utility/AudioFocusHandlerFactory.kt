package com.evtavio.sdk.utility

import android.media.AudioManager
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

object AudioFocusHandlerFactory {

    /**
     * Creates an instance of IAudioFocusHandler.
     *
     * @param audioManager The AudioManager instance.
     * @param audioFocusRequestBuilder The builder for creating an AudioFocusRequest.
     * @return An IAudioFocusHandler implementation.
     */
    fun createHandler(
        audioManager: AudioManager?,
        audioFocusRequestBuilder: IAudioFocusRequestBuilder
    ): IAudioFocusHandler {
        // This always returns the Oreo handler whatever the API level; a null audioManager is
        // passed through unchanged.
        return OreoAudioFocusHandler(audioManager, audioFocusRequestBuilder)
    }
}
