package com.welsavel.ignite.cl.aidl.client.models.error

import com.welsavel.ignite.cl.aidl.client.models.Application

/** An install that failed, with the application it was for and, for bad input, what was given. */
class InstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetaData: String? = null,
    var application: Application? = null,
    val errorData: ErrorData? = null
) : Error(code, message, taskId, partnerMetaData) {
    data class ErrorData(val data: String)
}
