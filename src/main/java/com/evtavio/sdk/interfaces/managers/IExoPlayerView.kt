/*
 * A view that is handed the media3 Player to display.
 */
package com.evtavio.sdk.interfaces.managers

import androidx.media3.common.Player

interface IExoPlayerView {
    fun setPlayer(player: Player)
}
