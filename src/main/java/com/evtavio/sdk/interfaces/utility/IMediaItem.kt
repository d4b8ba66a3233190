/*
 * Makes media3 MediaItems from a URI, with or without a known duration.
 */
package com.evtavio.sdk.interfaces.utility

import androidx.media3.common.MediaItem

interface IMediaItem {
    fun fromUri(uri: String): MediaItem
    fun fromUriWithDuration(uri: String, duration: Long): MediaItem
}
