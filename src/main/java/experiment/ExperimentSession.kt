/*
 * Wraps a web request whose settings start empty and passes each response and its metadata,
 * unchanged, to an optional callback; errors never reach the callback.
 */
package experiment

import app.function.ResponseCallback
import app.network.BaseWebRequest

class ExperimentSession : BaseWebRequest() {
    var callback: ResponseCallback? = null
    override var controller = ""
    override var action = ""
    override val tag: String = "crux"
    override var url = ""
    override val timeout: Int = 0
    override val params = HashMap<String, Any?>()
    override var data: HashMap<String, Any?> = HashMap()
    override val headers = HashMap<String, String>()
    override var responseData: Map<String, Any> = HashMap()

    override fun onResponse(response: String, metaData: Map<String, Any>) {
        // Nothing happens if no callback was set before the response arrives.
        callback?.invoke(response, metaData)
    }

    override fun onError() {
        // no-op
    }
}
