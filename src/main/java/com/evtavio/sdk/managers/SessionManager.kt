/*
 * Fetches a session from the remote API on a background coroutine and applies the result. On
 * success it stores the session ID, updates the configuration in SessionRepository and runs each
 * registered onSessionUpdateSuccess callback. Every failure path instead reverts critical
 * configuration values to their defaults, logs the message, and records errors whose code falls
 * between 400 and 599. requestSession returns immediately, so callers learn of success only
 * through the callback list.
 */
package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.EvtaVioSession
import com.evtavio.sdk.interfaces.managers.ISessionManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.BaseEvtavioError
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

internal class SessionManager(
    private val amDebug: IAMDebug,
    private val networkModule: NetworkModule,
    private val sessionRequestBuilder: ISessionRequestBuilder,
    private val apiKey: String?,
    private val sessionRepository: SessionRepository,
    private val errorHandler: ErrorHandler,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : ISessionManager, ISafeCall {

    /**
     * Callbacks run in list order on the coroutine's dispatcher (Dispatchers.IO by default), after
     * the ID and configuration are saved, so they can read the new values.
     */
    var onSessionUpdateSuccess = mutableListOf<() -> Unit>()

    override fun requestSession(context: Context) {
        // Returns at once. The API client is rebuilt on every call, so it uses the repository's
        // current requestTimeout.
        coroutineScope.launch {
            try {
                val evtaVioApi =
                    networkModule.provideAdsApi(
                        RemoteDataSource(networkModule.sessionBaseUrl),
                        sessionRepository.requestTimeout.toLong()
                    )
                val sessionRequest = sessionRequestBuilder.createSessionRequest(context)
                val response = safeApiCall {
                    // A null apiKey is replaced by a fixed placeholder, so the request is still
                    // made.
                    evtaVioApi.getSession(sessionRequest, apiKey ?: "invalid_api_key")
                }
                handleSessionResponse(response)
            } catch (e: Exception) {
                handleSessionError(
                    UnknownError(
                        message = "Session request failed: ${e.message}",
                    )
                )
            }
        }
    }


    private fun handleSessionResponse(response: Resource<Response<EvtaVioSession>>) {
        // Any Resource state other than Success or Failed is also treated as an error.
        when (response) {
            is Resource.Success -> processSuccessfulResponse(response.value)
            is Resource.Failed -> processFailedResponse(response)
            else -> handleSessionError(
                UnknownError(
                    message = "Session request failed"
                )
            )
        }
    }

    private fun processFailedResponse(response: Resource.Failed) {
        handleSessionError(
            UnknownError(
                code = response.errorType,
                message = "Session request failed: ${response.message}"
            )
        )
    }

    private fun processSuccessfulResponse(response: Response<EvtaVioSession>) {
        // A successful status with a null body still counts as a failure and is reported with the
        // HTTP code.
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let { session ->
                amDebug.log("Initialisation succeeded.")
                // The ID and configuration are stored before the callbacks fire.
                saveSessionID(session.id)
                sessionRepository.updateConfiguration(session.configuration)
                onSessionUpdateSuccess.forEach {
                    it.invoke()
                }
            }
        } else {
            handleSessionError(
                UnknownError(
                    code = response.code(),
                    message = "Session request failed: ${response.message()}"
                )
            )
        }
    }

    private fun handleSessionError(error: BaseEvtavioError) {
        // Runs for every failure, before logging, so a failed request leaves the critical values
        // at their defaults.
        sessionRepository.revertToDefaultConfigurationForCriticalValues()
        val errorMessage = error.message ?: "Unknown error."
        amDebug.log("Session request failed: $errorMessage")
        // Only codes from 400 to 599 are recorded. For example, a 503 is recorded, while a 302 is
        // only logged.
        if (error.code in 400..599) {
            errorHandler.recordError(error)
        }
    }

    private fun saveSessionID(sessionId: String) {
        sessionRepository.sessionId = sessionId
    }
}
