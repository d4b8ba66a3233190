package tracking

import app.network.BaseWebRequest

/**
 * Request that sends the grouped `tr` payload to the tracking endpoint.
 */

class TrackingRequest : BaseWebRequest() {
    /** The controller segment of the request, sent as `c`. */
    var category = ""
    override val controller: String
        get() = category

    /** The action segment of the request, sent as `a`. */
    override var action = ""

    var endpoint = "https://api.sample.example/tracking/rest"
    override val url: String
        get() = endpoint
    override val tag: String = "crux"

    override val isEncrypted: Boolean
        get() = false

    /**
     * Parameters serialized into the `d` field of the request.
     */
    var secureParams: HashMap<String, Any?> = HashMap()

    override val data: HashMap<String, Any?>
        get() = secureParams

    override val headers: Map<String, String> = hashMapOf("Content-Type" to "application/x-www-form-urlencoded")

    override val responseData: Map<String, Any> = HashMap<String, Any>()
    var responseCallback: ((String, Map<String, Any>) -> Unit)? = null

    override val params: HashMap<String, Any?>
        get() = requestParams

    override val timeout: Int
        get() = requestType

    /** Invoked with the request parameters from [onError]. */
    var prepareCallback: ((HashMap<String, Any?>) -> Unit)? = null

    var requestType = 0

    /**
     * This one map is reused for every buildRequest call. c, a and d are overwritten each time,
     * and any other keys stay in it.
     */
    private val requestParams: HashMap<String, Any?>
    init {
        requestParams = HashMap()
    }

    override fun onResponse(response: String, metaData: Map<String, Any>) {
        responseCallback?.invoke(response, metaData)
    }

    /**
     * After buildRequest has run, the map handed over here holds c, a and d.
     */
    override fun onError() {
        prepareCallback?.invoke(requestParams)
    }
}
