/*
 * Implements getTaskInfo by running validate on authentication and inputs, then passing a
 * TaskInfoAction to execute with this client as its owner.
 */
package app.ignite.task

import ignite.ClientConfig
import logging.DebugLogger
import session.ConnectionBase

open class IgniteTaskInfoCall(clientConfig: ClientConfig? = null, logger: DebugLogger? = null, val connectionState: ConnectionBase? = null) : BaseTaskInfoCall(clientConfig, logger) {
    override fun getTaskInfo(params: Params) {
        // A null connectionState counts as not authenticated.
        val bAuthenticated = connectionState?.isAuthenticated() == true
        if (validate(bAuthenticated, params.metadata, params.callback, params.taskId, "getTaskInfo():")) {
            // A null taskId ends the call here even if validate passed.
            val taskId = params.taskId ?: return
            execute(Unit, TaskInfoAction(this, taskId, params))
        }
    }
}
