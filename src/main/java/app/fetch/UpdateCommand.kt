/*
 * Reads the service's reply to a settings change: a success becomes a Response passed to
 * handleSuccess, and a failure goes to handleErrorJson. Both are logged when a logger is set.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import command.Command.CommandCompleteListener
import logging.DebugLogger

/** The command of a settings change: the service confirms it or reports an error. */
class UpdateCommand(
    val logger: DebugLogger?,
    val commandCompleteListener: CommandCompleteListener,
    val responseCallback: IResponseCallback<Response, Error, Progress>?
) : BaseCommand(false) {
    override fun onResult(json: String?) {
        logger?.log("Update succeeded $json")
        // A null reply is parsed as an empty object.
        val data = Data.fromJson(json ?: "{}")
        // A missing taskId becomes the empty string.
        handleSuccess(Response(data.taskId ?: "", data.partnerMetadata), responseCallback, commandCompleteListener)
    }

    override fun onFailure(json: String?) {
        logger?.log("Update failed $json")
        handleErrorJson(json, commandCompleteListener, responseCallback)
    }
}
