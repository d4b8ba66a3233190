/*
 * Builds media3 MediaItem objects from a URI string, either plain or clipped to end at a given
 * point.
 */
package com.evtavio.sdk.utility

import androidx.media3.common.MediaItem
import com.evtavio.sdk.interfaces.utility.IMediaItem

internal class MediaItemImp : IMediaItem {

    override fun fromUri(uri: String): MediaItem {
        return MediaItem.fromUri(uri)
    }

    /**
     * duration is an end position in milliseconds, so 5000 stops playback at five seconds, and the
     * start stays at zero.
     */
    override fun fromUriWithDuration(uri: String, duration: Long): MediaItem {
        return MediaItem.Builder()
            .setUri(uri)
            .setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder()
                    .setEndPositionMs(duration)
                    .build()
            ).build()
    }

}
