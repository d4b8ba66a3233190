/*
 * Converts dp to pixels by multiplying by the display density.
 */
package app.util3

import android.content.Context

/**
 * The Int version truncates, so 3 dp at density 1.5 gives 4.5, which becomes 4.
 */
internal fun Int.dpToPx(context: Context): Int = this.toFloat().dpToPx(context).toInt()

internal fun Float.dpToPx(context: Context): Float =
    this * context.resources.displayMetrics.density
