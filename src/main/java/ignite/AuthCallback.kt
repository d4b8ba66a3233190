package ignite

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** How the service answers an authorisation: a session or an error, as JSON. */
interface AuthCallback : IInterface {
    fun parseSession(json: String?)
    fun parseError(json: String?)

    abstract class Stub : Binder(), AuthCallback {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "ignite.AuthCallback"
        }
    }
}
