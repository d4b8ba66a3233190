package com.welsavel.ignite.cl.aidl

import android.app.Activity
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import ignite.IgniteServiceImpl
import logging.DebugLogger
import remote.IgniteConnection
import remote.InstallSession

/** The SDK's entry: init makes the service handle that the app then connects through. */
object IgniteServiceSdk {
    private var service: IIgniteService? = null
    private var connection: IgniteConnection? = null

    /**
     * The client authorises with its id; the app's package, which the service knows it by, is
     * its secret. debug turns the SDK's log on.
     */
    fun init(activity: Activity, clientId: String, debug: Boolean): IIgniteService {
        InstallSession.hostContextPackageName = activity.packageName
        val connection = IgniteConnection(
            activity.applicationContext, clientId, activity.packageName, if (debug) DebugLogger() else null
        )
        this.connection = connection
        return IgniteServiceImpl(connection).also { service = it }
    }

    fun instance(): IIgniteService = service ?: throw IgniteServiceSdkException("IgniteServiceSdk is not initialised")

    /** Null until the service has told its setting. */
    fun getIsAutoUpdateEnabled(): Boolean? = connection?.autoUpdateEnabled

    fun setAutoUpdateEnabled(
        enabled: Boolean,
        userConsent: Boolean,
        callback: IResponseCallback<Response, Error, Progress>?,
        metadata: Bundle?
    ) {
        val connection = connection ?: throw IgniteServiceSdkException("IgniteServiceSdk is not initialised")
        connection.setAutoUpdateEnabled(enabled, userConsent, callback, metadata ?: Bundle())
    }
}
