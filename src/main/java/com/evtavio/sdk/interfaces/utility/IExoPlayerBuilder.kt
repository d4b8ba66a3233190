/*
 * Creates an ExoPlayer for a given context through one build method.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

interface IExoPlayerBuilder {
    fun build(context: Context): ExoPlayer
}
