/*
 * Authorises a client against the session service and keeps the resulting Session in session2,
 * which drives isAuthenticated and getToken. Both authenticate and reAuthenticate run an authorize
 * call inside the base class's execute, passing the client credentials and the SDK flow type.
 * Results come back through AuthResultHandler subclasses, which store the session or report the
 * error and send an event. The default handler then notifies the ConnectionCallback, which it
 * reaches only through a weak reference.
 */
package session

import android.content.Context
import app.fetch.ResponseParser
import app.fetch.TrackingConfig
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import android.os.Bundle
import logging.DebugLogger
import events.CruxHolder
import ignite.ClientConfig
import res.R
import threading.Dispatcher
import java.lang.ref.WeakReference

internal class IgniteSessionConnection(
    logger: DebugLogger?,
    config: ClientConfig?,
    private val contextRef: WeakReference<Context>,
    val callbackRef: WeakReference<ConnectionBase.ConnectionCallback?>,
    private val clientId: String?,
    private val clientSecret: String
) : ConnectionBase(
    logger = logger,
    config = config,
) {
    /**
     * Set only by handleSuccess and cleared by clearSession. A failed authorisation leaves any
     * earlier session in place.
     */
    var session2: Session? = null

    override fun getToken(): String? = session2?.token

    override fun authenticate(params: AuthenticateObject) {
        val callback = ResponseParser(DefaultAuthHandler())

        execute(Unit) {
            val context = contextRef.get()
            logger?.log("[Ignite Svc Cxn API] authorising with api key: ${clientId}")
            val data = Bundle()
            // Without a live Context the flow type is 0.
            val sdkFlowType = context?.resources?.getInteger(R.integer.sdk_flow_type) ?: 0
            data.putInt("sdkFlowTypeKey", sdkFlowType)

            // This is the base class's session, not session2. When it is null, no request is made
            // and no handler runs.
            session?.authorize(
                clientId,
                clientSecret,
                withSdkVersion(data),
                callback
            )
        }
    }

    override fun reAuthenticate(params: ReAuthenticateParams) {
        if(!isAuthenticated()) {
            logger?.warn("[Ignite Svc Cxn API] try to call reAuthenticate before authentication")
            return
        }
        // A null callback ends the call silently, without logging.
        val callback = params.callback ?: return

        // A TrackingConfig callback is handed a NoOpAuthHandler, whose paths store the session and
        // send events but call no ConnectionCallback.
        if(callback is TrackingConfig) {
            callback.setCallback(NoOpAuthHandler())
        }

        execute(Unit) {
            val context = contextRef.get()
            logger?.log("[Ignite Svc Cxn API] authorising with api key: ${clientId}")
            val data = Bundle()
            val sdkFlowType = context?.resources?.getInteger(R.integer.sdk_flow_type) ?: 0
            data.putInt("sdkFlowTypeKey", sdkFlowType)

            session?.authorize(
                clientId,
                clientSecret,
                withSdkVersion(data),
                callback
            )
        }
    }

    override fun isAuthenticated(): Boolean {
        return session2 != null
    }

    override fun clearSession() {
        session2 = null
    }

    internal abstract inner class AuthResultHandler(
        private val onSuccess: () -> Unit = NoOpAction,
        private val onError: (Error) -> Unit = NoOpErrorAction
    ) {
        fun handleSuccess(session: Session) {
            val context = contextRef.get()
            logger?.log("[Ignite Svc Cxn API] session for ${context?.packageName} was updated: $session")
            // Stored before onSuccess, so that by the time onConnected runs, isAuthenticated is
            // true and getToken returns the new token.
            this@IgniteSessionConnection.session2 = session
            context?.let {
                CruxHolder.sendEvent(
                    context = it,
                    eventId = 110003,
                    message = null
                )
            }
            onSuccess()
        }
        fun handleError(error: Error) {
            val context = contextRef.get()
            logger?.log(
                "[Ignite Svc Cxn API] authorisation for ${context?.packageName} with client " +
                        "id: $clientId failed"
            )
            context?.let {
                CruxHolder.sendEvent(
                    context = it,
                    eventId = 110004,
                    message = error.message
                )
            }
            onError(error)
        }
    }

    /**
     * Success is posted through Dispatcher as an OnConnectedAction. An error goes straight to the
     * callback, on whichever thread runs handleError.
     */
    private inner class DefaultAuthHandler : AuthResultHandler(
        onSuccess = { Dispatcher.post(OnConnectedAction(this@IgniteSessionConnection)) },
        onError = { callbackRef.get()?.onError(it) }
    )

    private inner class NoOpAuthHandler : AuthResultHandler()
}
