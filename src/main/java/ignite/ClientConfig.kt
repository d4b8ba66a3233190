package ignite

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

/**
 * The Ignite service's binder interface: its version, the client's authorisation, and requests
 * that name their api and carry their data in a Bundle. Replies come through a ResultCallback.
 * Both sides run in one process here, so a binder is used through its local interface.
 */
interface ClientConfig : IInterface {
    fun version(): String
    fun authorize(clientId: String?, secret: String, metadata: Bundle, callback: AuthCallback?)
    fun reportError(code: Int, message: String?)
    fun sendBundle(bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?)
    fun dispatchBundle(bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?)
    fun sendBundleFor(toAppName: String?, bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?)
    fun dispatchBundleFor(toAppName: String?, bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?)
    fun sendRequest(api: String?, bundle: Bundle?, resultCallback: ResultCallback?)
    fun dispatchRequest(api: String?, bundle: Bundle?, resultCallback: ResultCallback?)
    fun sendAction(api: String?, actionName: String?, bundle: Bundle?, resultCallback: ResultCallback?)
    fun dispatchAction(api: String?, actionType: String, bundle: Bundle?, resultCallback: ResultCallback?)

    abstract class Stub : Binder(), ClientConfig {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "ignite.ClientConfig"

            @JvmStatic
            fun asInterface(binder: IBinder?): ClientConfig? = binder?.queryLocalInterface(DESCRIPTOR) as? ClientConfig
        }
    }
}
