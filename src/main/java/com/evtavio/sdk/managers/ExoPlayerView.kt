/*
 * Wraps a media3 PlayerView created from the given context, and setPlayer attaches a Player to it.
 */
package com.evtavio.sdk.managers

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.evtavio.sdk.interfaces.managers.IExoPlayerView

internal class ExoPlayerView(context: Context): IExoPlayerView {
    private val playerView: PlayerView = PlayerView(context)

    override fun setPlayer(player: Player) {
        playerView.player = player
    }
}
