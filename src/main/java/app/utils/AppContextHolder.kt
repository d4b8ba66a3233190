package app.utils

import android.content.Context

/**
 * The application context Crux's helpers share; filled from GameBridge on first use.
 */
object AppContextHolder {
    var context: Context? = null
}
