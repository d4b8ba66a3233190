package com.welsavel.ignite.cl.aidl

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.connection.IConnection

/** The requests an app sends to the Ignite service, once connected. */
interface IIgniteService : IConnection {
    fun version(): Version?
    fun isConnected(): Boolean
    fun cancelTask(taskId: String, metadata: Bundle)
    fun getInventory(callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?, metadata: Bundle, action: Bundle)
    fun getTaskInfo(taskId: String, callback: IResponseCallback<TaskInfoResponse, Error, Progress>?, metadata: Bundle)
    fun performAction(packageName: String, actionType: String, metadata: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>?)
    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?)
    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?, metadata: Bundle)
    fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?, metadata: Bundle, action: Bundle)
    fun getApplicationDetails(data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?)
    fun getApplicationDetails(data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?, metadata: Bundle)
    fun getApplicationDetails(data: String, callback: IResponseCallback<AppDetailsResponse, Error, Progress>?, metadata: Bundle, action: Bundle)
    fun install(callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, metadata: Bundle, data: Array<String>, config: RequestConfig)
    fun install(callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, data: Array<String>, config: RequestConfig)
    fun install(callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, metadata: Bundle, action: Bundle, data: Array<String>, config: RequestConfig)
    fun install(data: String, callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, metadata: Bundle, config: RequestConfig)
    fun install(data: String, callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, config: RequestConfig)
    fun install(data: String, callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, metadata: Bundle, action: Bundle, config: RequestConfig)
    fun install(data: String, config: RequestConfig)
    fun install(data: Array<String>, config: RequestConfig)
}
