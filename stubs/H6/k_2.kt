// Stand-in for the UID2 client SDK (an ad identity service), under the names the app's code uses:
// k_2 is the manager, c_2 the generation result, b_2 its exception. No server is called: a
// generated identity carries a token made from the request's hashed email.
package H6

import I6.b_2 as IdentityRequest
import android.content.Context

class k_2 private constructor(private val serverUrl: String) {
    class Identity(val advertisingToken: String)

    sealed class c_2 {
        class b_2 : c_2()
        class a_2(val ex: Exception) : c_2()
    }

    private var identity: Identity? = null
    private var onInitialized: (() -> Unit)? = null

    fun getCurrentIdentityStatus(): String = if (identity == null) "NO_IDENTITY" else "ESTABLISHED"

    fun getAdvertisingToken(): String? = identity?.advertisingToken

    fun getCurrentIdentity(): Identity? = identity

    fun setIdentity(identity: Identity) {
        this.identity = identity
    }

    fun setOnInitialized(listener: () -> Unit) {
        onInitialized = listener
        listener()
    }

    fun generateIdentity(request: IdentityRequest.b_3, subscriptionId: String, publicKey: String, onResult: (c_2) -> Unit) {
        if (serverUrl.isEmpty() || subscriptionId.isEmpty() || publicKey.isEmpty()) {
            onResult(c_2.a_2(b_2("UID2 is not configured")))
            return
        }
        identity = Identity("UID2-" + request.hashedEmail)
        onResult(c_2.b_2())
    }

    companion object {
        private var instance: k_2? = null

        @JvmStatic
        fun init(context: Context, serverUrl: String) {
            if (instance == null) instance = k_2(serverUrl)
        }

        @JvmStatic
        fun getInstance(): k_2 = instance ?: throw b_2("UID2 is not initialized")
    }
}

class b_2(message: String) : RuntimeException(message)
