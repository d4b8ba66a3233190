package app.network

import app.core.TimeUtils
import app.utils.CruxLogger
import crux.GameBridge
import di.DependencyProvider
import errors.report

private const val TAG = "crux.baseWebRequest"

abstract class BaseWebRequest {

    internal lateinit var cryptoProvider: Logger2
    internal open val encryptionEnabled = true
    protected var phpParams = HashMap<String, Any>()
    protected var params = HashMap<String, Any>()

    init {
        cryptoProvider = DependencyProvider.resolve<Logger2>()

        params = HashMap<String, Any>()
        phpParams = HashMap<String, Any>()
    }
    internal  open  fun isEncrypted() = encryptionEnabled

    internal abstract fun getAction(): String

    internal abstract fun getController(): String

    internal abstract fun getData(): HashMap<String, Any>

    internal abstract fun getParams(): HashMap<String, Any>

    internal abstract fun getUrl(): String

    internal abstract fun getTag(): String

    internal abstract fun getHeaders(): Map<String, String>

    internal abstract fun getResponseData(): MutableMap<String, Any>

    internal abstract fun onResponse(
        responseStr: String,
        responseData: Map<String, Any>
    )

    internal abstract fun onError()

    internal abstract fun getTimeout(): Int

    fun buildRequest(): HashMap<String, String> {
        getParams()["c"] = getController()
        getParams()["a"] = getAction()
        getParams()["d"] = cryptoProvider.addSignature(getData())
        val jsonStr = cryptoProvider.toJson2(getParams())
        val map = HashMap<String, String>()
        val ts = TimeUtils.currentTimestamp.toInt()
        if (isEncrypted()) {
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
            TrackingEntry.getInstallSession().send(getUrl(),
                request,

                getHeaders(),{
                    var response = it!!
            if (isEncrypted()) {
                response = cryptoProvider.decrypt(response, request["ts"]!!.toInt())
            }
            CruxLogger.info(TAG, "Request successful $response")
            onResponse(response, getResponseData())
        }, {
            CruxLogger.info(TAG, "Request unsuccessful $it")
            onError()
        },
        getTag(),
        getTimeout())
        } catch (e: Exception) {
            CruxLogger.error(TAG, "sendRequest Error ${getUrl()} : $e")
            GameBridge.report(e)
        }
    }
}
