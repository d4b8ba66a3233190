package com.welsavel.ignite.cl.aidl

import android.app.Activity
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException

/** The SDK's entry: init makes the service handle that the app then connects through. */
object IgniteServiceSdk {
    private var service: IIgniteService? = null

    fun init(activity: Activity, clientId: String, debug: Boolean): IIgniteService {
        // The connection to the Ignite service joins here in the next step.
        throw IgniteServiceSdkException("Ignite service connection not available")
    }

    fun instance(): IIgniteService = service ?: throw IgniteServiceSdkException("IgniteServiceSdk is not initialised")

    fun getIsAutoUpdateEnabled(): Boolean? = null

    fun setAutoUpdateEnabled(enabled: Boolean, userConsent: Boolean, callback: IResponseCallback<*, *, *>?, metadata: Bundle?) {
        instance()
    }
}
