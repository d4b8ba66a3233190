/*
 * A no-argument function object that, when run, logs the request, tags the metadata with the SDK
 * version and runs an InstallChain of three steps in order: a GameSpecific step with bBeforeCall
 * true, then a ReAuthStep that reports through a CallbackJsonHandler wrapping the callback, then a
 * second GameSpecific step with bBeforeCall false.
 */
package app.ignite.task

import ignite.callbacks.BaseServiceClient
import app.install.chain.InstallChain
import steps.GameSpecific
import app.install.chain.ReAuthStep

class TaskInfoAction(private val owner: IgniteTaskInfoCall, private val taskId: String, private val params: BaseTaskInfoCall.Params) :
    () -> Unit {
    override fun invoke() {
        owner.logger?.log("[Ignite Svc Cxn API] getTaskInfo($taskId)")
        // Both GameSpecific steps receive this same version-tagged metadata.
        val result = owner.withSdkVersion(params.metadata)
        // The task ID is passed as packageName to both GameSpecific steps, which bracket the
        // ReAuthStep as its before and after steps.
        InstallChain(owner.session, owner.logger)
            .then(
                GameSpecific(
                    owner.session,
                    owner.logger,
                    owner.connectionState,
                    GameSpecific.Params(
                        packageName = taskId,
                        callback = params.callback,
                        metadata = result,
                        bBeforeCall = true,
                    ),
                ),
            )
            .then(
                ReAuthStep(
                    owner.connectionState,
                    ReAuthStep.ReAuthStepParams(BaseServiceClient.CallbackJsonHandler(params.callback)),
                ),
            )
            .then(
                GameSpecific(
                    owner.session,
                    owner.logger,
                    owner.connectionState,
                    GameSpecific.Params(
                        packageName = taskId,
                        callback = params.callback,
                        metadata = result,
                        bBeforeCall = false,
                    ),
                ),
            )
            .execute()
    }
}
