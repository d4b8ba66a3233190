/*
 * Defines the request step that fetches one task's info. It passes RequestStep the method name
 * "getTaskInfo", the id and metadata from Params, and an empty Bundle. It also passes a factory
 * that wraps each listener in a Feature.TaskInfoRequest along with the caller's callback and
 * before-call flag.
 */
package steps

import android.os.Bundle
import app.fetch.Feature
import app.install.chain.RequestStep
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.ClientConfig
import logging.DebugLogger
import session.ConnectionBase

/** The task-info call of a task-info chain; the task id travels as packageName. */
class GameSpecific(config: ClientConfig?, logger: DebugLogger?, connection: ConnectionBase?, params: Params) :
    RequestStep(config, logger, connection, "getTaskInfo", params.packageName, params.metadata, Bundle(), { listener ->
        Feature.TaskInfoRequest(listener, params.callback, params.bBeforeCall)
    }) {
    // Everything one call needs. callback may be null, and bBeforeCall goes unchanged to
    // Feature.TaskInfoRequest.
    data class Params(
        val packageName: String,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle,
        val bBeforeCall: Boolean
    )
}
