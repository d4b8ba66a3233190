package threading

import android.os.Handler
import android.os.Looper

/** Runs the SDK's callbacks to the app on the main thread. */
object Dispatcher {
    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler.post(action)
    }
}
