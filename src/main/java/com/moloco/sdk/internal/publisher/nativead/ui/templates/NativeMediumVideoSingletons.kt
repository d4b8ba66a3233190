/*
 * Builds a composable preview of a medium native video ad at a fixed 300 by 250 dp size, with no
 * live ad behind it. A stub AdController exposes constant state flows. Visibility is true and
 * fullscreen is false. Its linear content reports position 0, playing true, no error and Initial
 * playback status. Every callback does nothing, so user input and playback events have no effect.
 * The stub is wrapped in Vitals with fixed text, icon, rating and button assets and passed to
 * JsonUtils.render, which takes its theme from ServiceLocator.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RendererError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.PlaybackPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.PlaybackState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ProgressEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.AdController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearAdController
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.tracking.model.AdButton
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.tracking.model.ScreenPosition
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal object NativeMediumVideoSingletons {
    val content: @Composable () -> Unit = @Composable {
        // No-op ad controller that only feeds a sample video into the preview
        val stubVideo =
            object : AdController {
                // Nothing writes to visibleState or fullscreenState, so the renderer always sees
                // the ad as visible and not fullscreen.
                private val visibleState = MutableStateFlow(true)
                private val fullscreenState = MutableStateFlow(false)
                // Despite its name, this flow holds the ad's content, returned by
                // getSkipConfigState. It is a Linear wrapper around the stub player, with false as
                // the second argument.
                private val skipConfigState = MutableStateFlow(
                    AdController.Content.Linear(
                        object : LinearAdController {
                            // This is a fixed remote address, so whether any video frames appear
                            // depends on fetching it over the network.
                            override val videoUrl: String = "https://file-examples.com/storage/fee472ce6e64b122ba0c8b3/2017/04/file_example_MP4_640_3MG.mp4"
                            override val isSkippable: Boolean = true
                            override val isFullscreen: Boolean = false
                            // Position starts at 0L and stays there, because no method updates
                            // progressState.
                            private val progressState =
                                MutableStateFlow(
                                    PlaybackPosition(0L)
                                )
                            override fun getProgressState(): StateFlow<PlaybackPosition?> =
                                progressState
                            // Reports playing from the start even though pause and resume do
                            // nothing.
                            private val playingState = MutableStateFlow(true)
                            override fun getPlayingState(): StateFlow<Boolean> =
                                playingState
                            // Holds null for good, so consumers never see an error message.
                            private val errorState =
                                MutableStateFlow<String?>(null)
                            override fun getErrorState(): StateFlow<String?> =
                                errorState
                            override fun setMuted(mute: Boolean) = Unit
                            override fun pause() = Unit
                            override fun resume() = Unit
                            override fun destroy() = Unit
                            override fun onClose() = Unit
                            override fun onFinished() = Unit
                            override fun onStarted() = Unit
                            override fun onStopped() = Unit
                            override fun onPositionChanged(position: ScreenPosition) = Unit
                            override fun onButtonClick(button: AdButton) = Unit
                            override fun onButtonTypeClick(buttonType: AdButton.ButtonType) = Unit
                            override fun onProgress(progress: ProgressEvent) = Unit
                            override fun onError(error: RendererError) = Unit
                            override fun onMuteChanged(muted: Boolean) = Unit
                            // Returns a new flow on each call, always at Initial, so separate
                            // callers never share one instance.
                            override fun getPlaybackState(): StateFlow<PlaybackState.Status?> =
                                MutableStateFlow(PlaybackState.Status.Initial)
                        },
                        false
                    )
                )
                override fun getSkipConfigState(): StateFlow<AdController.Content?> =
                    skipConfigState
                override fun getVisibleState(): StateFlow<Boolean> =
                    visibleState
                override fun onButtonClick(button: AdButton) = Unit
                override fun onButtonTypeClick(buttonType: AdButton.ButtonType) = Unit
                override fun onSkip() = Unit
                override fun onFinished() = Unit
                override fun onClose() = Unit
                // Like the player's version, this builds a fresh flow fixed at Initial each time
                // it is called.
                override fun getPlaybackState(): StateFlow<PlaybackState.Status?> =
                    MutableStateFlow(PlaybackState.Status.Initial)
                override fun getFullscreenState(): StateFlow<Boolean> =
                    fullscreenState
            }
        // Every listener passed here is an empty lambda, so clicks and closes in the preview have
        // no effect.
        JsonUtils.render(
            modifier = Modifier.size(width = 300.dp, height = 250.dp),
            ad = Vitals(
                video = Vitals.VideoState(stubVideo, {}),
                title = NativeAd.Text("Sample Tile Quest", {}),
                sponsored = NativeAd.Text("Example Games", {}),
                icon = NativeAd.AssetImage(
                    value =
                        "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTJGMIttEjf8B1rP9xaWUviUNJBuGjpTCc-7GpRW5Ue&s",
                    {}
                ),
                rating = NativeAd.Rating(value = 4.0f, scale = 5, {}),
                callToAction = NativeAd.Button("Download Now", {}),
                onClickListener = {},
                onCloseListener = {}
            ),
            theme = ServiceLocator.AdRendererModule.rendererComponent()
        )
    }
}
