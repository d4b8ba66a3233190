package ignite

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** How the service answers a request: its result, failure, start, progress or scheduling, as JSON. */
interface ResultCallback : IInterface {
    fun onResult(json: String?)
    fun onFailure(json: String?)
    fun onStarted(json: String?)
    fun onProgress(json: String?)
    fun onScheduled(json: String?)

    abstract class Stub : Binder(), ResultCallback {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "ignite.ResultCallback"
        }
    }
}

/** The client side of a ResultCallback: the command that handles one request's replies. */
typealias BaseCommandHandler = ResultCallback.Stub

typealias AppContext = ResultCallback.Stub
