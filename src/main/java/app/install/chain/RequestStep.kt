package app.install.chain

import android.os.Bundle
import app.fetch.Feature
import app.fetch.FeatureCommandFactory
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import command.Command.CommandCompleteListener
import command.Command.CommandState
import ignite.ClientConfig
import ignite.callbacks.BaseServiceClient
import logging.DebugLogger
import session.ConnectionBase

/**
 * One call to the service: the request names its api and carries the session token, its data,
 * metadata and action. The command that the feature makes reads the replies and ends the step.
 */
open class RequestStep(
    config: ClientConfig?,
    logger: DebugLogger?,
    private val connection: ConnectionBase?,
    private val api: String,
    private val data: String?,
    private val metadata: Bundle,
    private val action: Bundle,
    private val feature: (CommandCompleteListener) -> Feature
) : BaseServiceClient(config, logger), ChainStep {
    override fun run(listener: CommandCompleteListener) {
        val command = FeatureCommandFactory().createCommand(feature(listener), logger)
        val request = Bundle()
        request.putString("token", connection?.getToken())
        request.putString("data", data)
        request.putBundle("metadata", metadata)
        request.putBundle("action", action)
        logger?.log("[Ignite Svc Cxn API] $api($data)")
        val remote = session ?: return listener.onCommandComplete(CommandState.ERROR)
        execute(Unit) { remote.sendRequest(api, request, command) }
    }
}

/** The install call of an install chain; canHandleErrors leaves an expired session to the chain. */
class InstallStep(config: ClientConfig?, logger: DebugLogger?, connection: ConnectionBase?, params: InstallStepParams) :
    RequestStep(config, logger, connection, "install", params.data, params.metadata, params.action, { listener ->
        Feature.InstallRequest(listener, params.callback, params.canHandleErrors)
    }) {
    data class InstallStepParams(
        val data: String,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val canHandleErrors: Boolean
    )
}

/** Authorises the client again; on success the chain goes on, else the handler hears the error. */
class ReAuthStep(private val connection: ConnectionBase?, private val params: ReAuthStepParams) : ChainStep {
    data class ReAuthStepParams(val handler: BaseServiceClient.JsonHandler)

    override fun run(listener: CommandCompleteListener) {
        val session = connection ?: return listener.onCommandComplete(CommandState.ERROR)
        session.reAuthenticate(ConnectionBase.ReAuthenticateParams(app.fetch.JsonCallbackHandler(null, params.handler, listener)))
    }
}
