/*
 * Records each distinct exception once and reports it through an ErrorReporter in the background.
 * recordError turns the exception into an EvtavioError and adds it to an in-memory set, which
 * drops duplicates. A new error is logged, and then a coroutine on the main dispatcher calls the
 * reporter on the IO dispatcher and logs the outcome.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ErrorHandlerImpl(
    private val debug: IAMDebug,
    private val errorReporter: ErrorReporter,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : ErrorHandler {

    /**
     * Holds every error accepted so far and is never cleared, so an equal error is reported at
     * most once per handler instance.
     */
    private val _uniqueErrors = mutableSetOf<EvtavioError>()

    /**
     * Returns a copy so callers cannot change the internal set.
     */
    override fun getUniqueErrors(): Set<EvtavioError> = _uniqueErrors.toSet()

    override fun recordError(error: Exception, adId: String?, adRequestId: String?) {
        // Exceptions that are not EvtavioError are wrapped as UnknownError; a null message
        // becomes a fixed default text.
        val reportedError = error as? EvtavioError
            ?: UnknownError(message = error.message ?: "Unknown error occurred")

        // Duplicates are judged by the error's equals. For example, two plain exceptions with the
        // same message both become UnknownError(600, that message), so the second is dropped with
        // no log and no report.
        if (!_uniqueErrors.add(reportedError)) return

        debug.log("New error recorded: ${reportedError.code} - ${reportedError.message}")

        // recordError returns without waiting on this coroutine, and the catch below keeps an
        // exception thrown by the reporter from escaping it.
        CoroutineScope(mainDispatcher).launch {
            try {
                val result = withContext(ioDispatcher) {
                    errorReporter.reportError(reportedError, adId, adRequestId)
                }
                // Success and Failed are logged with their value or message, and any other
                // Resource gets a generic line.
                when (result) {
                    is Resource.Success -> debug.log("Error successfully reported: ${result.value}")
                    is Resource.Failed -> debug.log("Failed to report Error: ${result.message}")
                    else -> debug.log("Error reporting failed")
                }
            } catch (e: Exception) {
                debug.log("Exception while reporting error: ${e.message}")
            }
        }
    }

}
