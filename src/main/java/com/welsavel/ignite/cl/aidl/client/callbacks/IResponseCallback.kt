package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/** The phases of one request, as the service reports them. */
interface IResponseCallback<R : Response, E : Error, P : Progress> {
    fun onSuccess(response: R)
    fun onError(error: E)
    fun onProgress(progress: P)
    fun onScheduled(taskInfo: TaskInfo)
    fun onStart(taskInfo: TaskInfo)
}
