/*
 * Supplies a built-in placeholder banner image as a Bitmap. The banner size picks a drawable
 * resource, which is reused directly if it is already bitmap-backed and otherwise rendered onto a
 * new canvas. Any failure yields null rather than an exception.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evtavio.sdk.R
import com.evtavio.sdk.data.enums.InternalBannerSize

internal object FallbackBitmapProvider {

    fun getFallbackBitmap(context: Context, bannerSize: InternalBannerSize?): Bitmap? {
        // Only MOBILE_LEADERBOARD gets the leaderboard art; MEDIUM_RECTANGLE, any other size and
        // null all use the rectangle.
        val drawableRes = when (bannerSize) {
            InternalBannerSize.MOBILE_LEADERBOARD -> R.drawable.fallback_banner_leaderboard
            InternalBannerSize.MEDIUM_RECTANGLE -> R.drawable.fallback_banner_rectangle
            else -> R.drawable.fallback_banner_rectangle
        }

        var bitmap: Bitmap? = null
        try {
            val drawable = ContextCompat.getDrawable(context, drawableRes)
            bitmap = drawableToBitmap(drawable)
        } catch (_: Exception) {
        }

        return bitmap
    }

    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null

        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }

        // Handle drawables with 0 width/height
        var width = drawable.intrinsicWidth
        var height = drawable.intrinsicHeight
        // A drawable without an intrinsic size, such as one reporting -1, is drawn into a 1x1
        // bitmap after its bounds are set to that size.
        val bitmap = if (width > 0 && height > 0) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
