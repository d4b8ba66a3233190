/*
 * Base for request objects. Subclasses supply routing, payload, headers and callbacks, and
 * sendRequest turns them into a call on the registered NetworkApi. buildRequest puts controller,
 * action and signed data into params, serializes them, and encrypts the JSON under the current
 * timestamp when isEncrypted is true. That timestamp travels in "ts" and is reused to decrypt the
 * reply.
 */
package app.network

import app.core.TimeUtils
import app.utils.CruxLogger
import crux.GameBridge
import di.DependencyProvider
import errors.report

private const val TAG = "crux.baseWebRequest"

abstract class BaseWebRequest {

    internal lateinit var cryptoProvider: CryptoProvider
    internal open val encryptionEnabled = true
    protected var phpParams = HashMap<String, Any>()

    /**
     * Resolved at construction, so a CryptoProvider must be registered in DependencyProvider
     * before any subclass is instantiated.
     */
    init {
        cryptoProvider = DependencyProvider.resolve<CryptoProvider>()

        phpParams = HashMap<String, Any>()
    }
    internal open val isEncrypted: Boolean get() = encryptionEnabled

    internal abstract val action: String

    internal abstract val controller: String

    internal abstract val data: HashMap<String, Any?>

    internal abstract val params: HashMap<String, Any?>

    internal abstract val url: String

    internal abstract val tag: String

    internal abstract val headers: Map<String, String>

    internal abstract val responseData: Map<String, Any>

    internal abstract fun onResponse(
        responseStr: String,
        responseData: Map<String, Any>
    )

    internal abstract fun onError()

    internal abstract val timeout: Int

    /**
     * Writes into the subclass's params and data maps; calling it again re-signs data, since the
     * old hInfo, hTs and hEngine are left out of the signed string and then overwritten.
     */
    fun buildRequest(): HashMap<String, String> {
        params["c"] = controller
        params["a"] = action
        params["d"] = cryptoProvider.addSignature(data)
        val jsonStr = cryptoProvider.toJson2(params)
        val map = HashMap<String, String>()
        val ts = TimeUtils.getCurrentTimestamp().toInt()
        if (isEncrypted) {
            map["msg"] = cryptoProvider.encrypt(jsonStr, ts)
        } else {
            map["msg"] = jsonStr
        }
        map["ts"] = "$ts"
        map["e"] = cryptoProvider.getEngineId()
        return map
    }

    fun sendRequest() {
        val request = buildRequest()

        try {
            DependencyProvider.getInstance(NetworkApi::class).send(url,
                request,

                headers,{
                    var response = it!!
            if (isEncrypted) {
                // Uses the ts sent with the request, so decryption picks the same key and IV parts
                // as the outgoing message.
                response = cryptoProvider.decrypt(response, request["ts"]!!.toInt())
            }
            CruxLogger.info(TAG, "Request successful $response")
            onResponse(response, responseData)
        }, {
            CruxLogger.info(TAG, "Request unsuccessful $it")
            onError()
        },
        tag,
        timeout)
        } catch (e: Exception) {
            CruxLogger.error(TAG, "sendRequest Error ${url} : $e")
            GameBridge.report(e)
        }
    }
}
