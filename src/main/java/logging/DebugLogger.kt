package logging

import android.util.Log

/** The SDK's debug log, made by IgniteServiceSdk.init when debugging is on. */
open class DebugLogger(private val tag: String = "[Ignite Services SDK]") {
    fun log(message: String) { Log.d(tag, message) }
    fun debug(message: String) { Log.d(tag, message) }
    fun info(message: String) { Log.i(tag, message) }
    fun warn(message: String) { Log.w(tag, message) }
    fun error(message: String) { Log.e(tag, message) }
}
