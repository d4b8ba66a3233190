/*
 * Builds the SDK's error handler by wiring a NetworkErrorReporter into an ErrorHandlerImpl. The
 * reporter gets the settings, network module, session repository and package name, and the handler
 * gets the debug logger.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

internal class ErrorHandlerFactory(
    private val debug: IAMDebug,
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository : SessionRepository,
    private val packageName: String
) {
    fun create(): ErrorHandler {
        val reporter = NetworkErrorReporter(
            evtavioSettings = evtavioSettings,
            networkModule = networkModule,
            sessionRepository = sessionRepository,
            packageName = packageName
        )
        // The default IO and Main dispatchers are used, and each create call returns a new handler
        // with its own empty set of seen errors.
        return ErrorHandlerImpl(debug, reporter)
    }
}
