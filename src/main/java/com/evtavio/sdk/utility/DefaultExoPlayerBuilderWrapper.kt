/*
 * Builds a new ExoPlayer with default settings for the given context on each call, behind
 * IExoPlayerBuilder.
 */
package com.evtavio.sdk.utility

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.interfaces.utility.IExoPlayerBuilder

class DefaultExoPlayerBuilderWrapper : IExoPlayerBuilder{
    override fun build(context: Context): ExoPlayer {
        return ExoPlayer.Builder(context).build()
    }
}
