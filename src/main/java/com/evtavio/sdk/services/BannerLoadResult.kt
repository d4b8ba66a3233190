/*
 * Outcome of a banner load: a bitmap, a fallback bitmap, or an error message.
 */
package com.evtavio.sdk.services

import android.graphics.Bitmap

internal sealed class BannerLoadResult {
    data class Success(val bitmap: Bitmap?) : BannerLoadResult()
    data class Fallback(val fallbackBitmap: Bitmap?) : BannerLoadResult()
    data class Failed(val error: String) : BannerLoadResult()
}
