/*
 * Plays an internal audio ad on an ExoPlayer and fans each playback stage out to listener lists.
 * The stages are ready, started, completed with a result and a string, resumed, and paused with a
 * reason. It can also mute the ad.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd

internal interface IPlaybackManager {
    var player: ExoPlayer?
    var onAdReadyToPlay: MutableList<(InternalAudioAd) -> Unit>
    var onAdPlaybackStarted: MutableList<(InternalAudioAd) -> Unit>
    var onAdPlaybackCompleted: MutableList<(AdPlaybackResult, String) -> Unit>
    var onAdResume: MutableList<() -> Unit>
    var onAdPaused: MutableList<(PauseAdEnum) -> Unit>
    fun muteAd()
    fun playAd(context: Context, audioAd: InternalAudioAd)
}
