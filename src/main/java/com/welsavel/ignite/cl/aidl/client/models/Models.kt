package com.welsavel.ignite.cl.aidl.client.models

import json.JsonField

/**
 * An application as the service knows it: its Ignite id, the file it is installed from and its
 * package name. A request names it by one of them.
 */
data class Application(val applicationId: Int?, val initialFileUri: String?, val packageName: String?) {
    constructor(appId: String? = null, appIgniteId: Int? = null, localAppUri: String? = null) :
        this(appIgniteId, localAppUri, appId)
}

/** An install request's data: the application, in the envelope replies also come in. */
data class ApplicationRequestData(@JsonField("data") val application: Application)

data class TaskInfo(val taskId: String, val application: Application?, val partnerMetadata: String?)

class TaskInfoResponse(val taskInfo: TaskInfo, taskId: String, partnerMetaData: String?) :
    Response(taskId, partnerMetaData)

class AppsPackagesResponse(val packages: ArrayList<String>, taskId: String, partnerMetaData: String?) :
    Response(taskId, partnerMetaData)

class AppListResponse(val applications: List<Application>, taskId: String = "", partnerMetaData: String? = null) :
    Response(taskId, partnerMetaData)

class AppDetailsResponse(taskId: String?, val applicationSummary: ApplicationSummary, partnerMetaData: String? = null) :
    Response(taskId ?: "", partnerMetaData)

class PerformActionResponse(taskId: String, val application: Application, partnerMetaData: String?) :
    Response(taskId, partnerMetaData)

class InstallationResponse(taskId: String, val application: Application, partnerMetaData: String?) :
    Response(taskId, partnerMetaData)

/** How far an install has come: action 0 is the download, 1 the install itself. */
class InstallationProgress(
    val taskId: String,
    private val value: Double,
    private val action: Int,
    private val partnerMetaData: String?,
    val application: Application
) : Progress {
    override fun getValue() = value
    override fun getAction() = action
    override fun getPartnerMetaData() = partnerMetaData
}

data class InstallationProgressData(val progress: ProgressValue, val application: Application) {
    data class ProgressValue(val value: Double, val action: Int)
}

data class ApplicationListData(val applications: List<Application>)

data class ApplicationPackage(val packageName: String)

data class ApplicationPackageListData(val packages: List<ApplicationPackage>)

data class ApplicationSummary(val application: Application, val name: String?, val version: String?)

data class ApplicationSummaryData(val applicationSummary: ApplicationSummary)

data class Session(val token: String, val autoUpdateEnabled: Boolean?)

data class Version(val versionName: String, val versionCode: Int)
