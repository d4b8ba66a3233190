package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/** An install error as the service sends it: one error for a list of applications. */
class AIDLInstallationError(
    code: Int,
    message: String?,
    partnerMetaData: String?,
    val applicationsList: List<Application>?
) : Error(code, message, null, partnerMetaData) {
    fun toInstallationError() = InstallationError(code, message, taskId, partnerMetaData)
}
