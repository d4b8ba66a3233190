/*
 * Defines the base for a service client call that fetches task info: subclasses implement
 * getTaskInfo, which receives a Params bundle holding the task ID, response callback and metadata.
 */
package app.ignite.task

import android.os.Bundle
import ignite.callbacks.BaseServiceClient
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.ClientConfig
import logging.DebugLogger

abstract class BaseTaskInfoCall(clientConfig: ClientConfig?, logger: DebugLogger?): BaseServiceClient(clientConfig, logger){
    /**
     * taskId and callback may be null, while metadata is always supplied.
     */
    data class Params(
        val taskId: String?,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle,
    )

    /**
     * Returns nothing, so any result must reach the caller through params.callback.
     */
    abstract fun getTaskInfo(params: Params)

}
