/*
 * Declares the contract for installers built on BaseServiceClient: a subclass implements
 * onInstall, which receives one Params value holding a request's callback, two Bundles, an
 * optional Context and the list of package strings.
 */
package app.install

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.ClientConfig
import ignite.callbacks.BaseServiceClient
import logging.DebugLogger

abstract class BaseInstaller(
    config: ClientConfig?,
    logger: DebugLogger?
) : BaseServiceClient(config, logger) {
    /**
     * Only callback and context may be null; metadata, action and data must always be supplied.
     */
    data class Params(
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val context: Context?,
        val data: List<String>,
    )

    abstract fun onInstall(params: Params)
}
