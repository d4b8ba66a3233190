/*
 * Passes volume updates to listeners, reacts to audio focus changes, and requests or gives up
 * audio focus with an optional listener.
 */
package com.evtavio.sdk.interfaces.managers

import android.media.AudioManager.OnAudioFocusChangeListener

interface IDeviceManager {
    var onCurrentVolumeUpdated: List<(Float) -> Unit>
    fun onAudioFocusChange(focusChange: Int)
    fun updateVolumeParameters()
    fun requestAudioFocus(changeListener: OnAudioFocusChangeListener?)
    fun abandonAudioFocus(changeListener: OnAudioFocusChangeListener?)
}
