/*
 * Sends an error to the session's error URL over the network. reportError runs inside safeApiCall
 * from ISafeCall, which returns a Resource. It builds an API client for the error URL with the
 * session's request timeout and assembles an ErrorRequestModel. The model holds the error's code
 * and message, the package name and bundle id, and the optional session, ad and ad request ids. It
 * then posts the model with the API key.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import retrofit2.Response

internal class NetworkErrorReporter(
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository : SessionRepository,
    private val packageName: String
) : ErrorReporter, ISafeCall {

    override suspend fun reportError(
        error: EvtavioError,
        adId: String?,
        adRequestId: String?
    ): Resource<Response<ErrorReportSuccessResponse>> {
        return safeApiCall {
            // A client is built on every report, so a changed error URL or timeout in the session
            // repository takes effect on the next call.
            val api = networkModule.provideAdsApi(RemoteDataSource( sessionRepository.errorURL),sessionRepository.requestTimeout.toLong())
            val errorRequestModel = ErrorRequestModel(
                error = ErrorRequestModel.Error(error.code, error.message),
                errorApp = ErrorRequestModel.ErrorApp(packageName, evtavioSettings.bundleId),
                errorSession = sessionRepository.sessionId.let {
                            // This sentinel means no session is known, so the session block is
                            // left null instead of sending the sentinel text.
                            if(it != "SESSION_ID_NOT_AVAILABLE") {
                                ErrorRequestModel.ErrorSession(it)
                            } else
                                null
                },
                errorAd = adId?.let { ErrorRequestModel.ErrorAd(it) },
                errorAdRequest = adRequestId?.let { ErrorRequestModel.ErrorAdRequest(it) }
            )
            api.sendErrorEvent(
                errorURL = sessionRepository.errorURL,
                errorRequestModel = errorRequestModel,
                apiKey = evtavioSettings.apiKey ?: ""
            )
        }
    }
}
