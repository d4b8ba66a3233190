/*
 * Declares what a session connection must provide on top of BaseServiceClient: authenticate,
 * re-authenticate, report its state and token, and clear its session.
 */
package session

import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.DebugLogger
import ignite.AuthCallback
import ignite.ClientConfig
import ignite.callbacks.BaseServiceClient

abstract class ConnectionBase(
    logger: DebugLogger?,
    config: ClientConfig?
) : BaseServiceClient(config, logger) {

    /**
     * Listener that is told when a connection is established or fails.
     */
    interface ConnectionCallback {
        fun onConnected()
        fun onError(error: Error)
    }

    object AuthenticateObject

    data class ReAuthenticateParams(
        val callback: AuthCallback?
    )

    abstract fun getToken(): String?
    abstract fun authenticate(params: AuthenticateObject)
    abstract fun reAuthenticate(params: ReAuthenticateParams)
    abstract fun isAuthenticated(): Boolean
    abstract fun clearSession()
}
