/*
 * Holds the session host address and a web user agent, and builds the IEvtavioApi client through
 * RemoteDataSource with the caller's timeout and that agent.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IEvtavioApi
import com.evtavio.sdk.services.WebUserAgentProvider

internal class NetworkModule(context: Context, amDebug: IAMDebug) {
    // The system property evtavio.sessionBaseUrl points the SDK at another session host.
    val sessionBaseUrl: String = System.getProperty("evtavio.sessionBaseUrl") ?: "https://session-api.example/"

    /**
     * Resolved once when the module is constructed and reused by every api it builds.
     */
    private var userAgent: String = WebUserAgentProvider.getWebUserAgent(context, amDebug)

    fun provideAdsApi(remoteDataSource: RemoteDataSource, timeout: Long): IEvtavioApi =
        remoteDataSource.buildApi(IEvtavioApi::class.java, timeout, userAgent)
}
