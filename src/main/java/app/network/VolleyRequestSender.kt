/*
 * Sends POST requests with Volley, form-encoding the given params and passing the given headers.
 * send fails fast by calling onError with null when the network is down or no Context can be
 * found. Otherwise it queues a request whose listeners forward the body to onSuccess, or null to
 * onError. The queue itself is created on the first send that reaches it, from the shared
 * AppContextHolder context.
 */
package app.network

import android.content.Context
import app.function.Block
import app.utils.AppContextHolder
import app.utils.NetworkStatus
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import crux.GameBridge

class VolleyRequestSender : NetworkApi {

    /**
     * Built on first access; it throws IllegalStateException if the context is still null then,
     * though send checks the context before touching it.
     */
    private val requestQueue: RequestQueue by lazy {
        createRequestQueue()
    }

    private fun createRequestQueue(): RequestQueue {
        if (AppContextHolder.context == null) {
            AppContextHolder.context=GameBridge.instance.context as? Context
        }
        val ctx = AppContextHolder.context
        return if (ctx != null) {
             Volley.newRequestQueue(ctx)

        } else {
            throw IllegalStateException("Context is null. Cannot create RequestQueue.")
        }
    }

    /**
     * The VolleyError is dropped, so onError only learns that the request failed.
     */
    private fun invokeErrorCallback(callback: Block, error: VolleyError) {
        callback.invoke(null)
    }

    private fun invokeSuccessCallback(callback: Block, response: String) {
        callback.invoke(response)
    }

    override  fun send(url: String, params: HashMap<String, String>, headers: Map<String, String>, onSuccess: Block, onError: Block, tag: String, timeout: Int) {
        val isNetworkConnected = NetworkStatus.isNetworkAvailable()
        if (AppContextHolder.context == null) {
            AppContextHolder.context=GameBridge.instance.context as? Context
        }
        val context = AppContextHolder.context

        if (!isNetworkConnected || context == null) {
            onError.invoke(null)
            return
        }

        val successListener = Response.Listener<String> { response ->
            invokeSuccessCallback(onSuccess, response)
        }

        val errorListener = Response.ErrorListener { error ->
            invokeErrorCallback(onError, error)
        }
        // Volley builds the POST body by form-encoding what getParams returns.
        val postCall = ParamsStringRequest(
                url, params, headers, successListener, errorListener
        )

        postCall.tag = tag
        // Initial timeout 2500 ms, the timeout argument as the maximum retry count, and multiplier
        // 1, so Volley doubles the timeout on each retry, e.g. 2500 then 5000 ms.
        postCall.retryPolicy = DefaultRetryPolicy(
                2500, timeout,
                1f
        )
        // Responses are neither stored in nor served from Volley's cache.
        postCall.setShouldCache(false)
        requestQueue.add(postCall)
    }

    private class ParamsStringRequest(
            url: String, private val params: Map<String, String>,
            private val headers: Map<String, String>,
            listener: Response.Listener<String>,
            errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, listener, errorListener) {

        override fun getHeaders(): Map<String, String> {
            return headers
        }

        override fun getParams(): Map<String, String> {
            return params
        }

        override fun getPriority(): Request.Priority {
            return Request.Priority.NORMAL
        }
    }
}
