package debug

import android.util.Log

/**
 * The lowest android.util.Log priority that Crux prints; staging lowers it to DEBUG.
 */
object DebugImpl {
    var debugLevel: Int = Log.INFO
}
